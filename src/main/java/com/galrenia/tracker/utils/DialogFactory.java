/*
 * Builds a confirm-style Dialog from the dialog_confirm layout, with a title, a message and two
 * buttons. Both resource-id overloads resolve their strings through the Context and pass them to
 * the CharSequence version. The shortest overload passes null button labels, so the layout's own
 * labels stay. The positive button runs the caller's listener, which can reach the dialog through
 * the button's tag, while the negative button only dismisses it.
 */
package com.galrenia.tracker.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrenia.tracker.R;

public class DialogFactory {

    public static Dialog getActionsDialog(final Context context, int titleResourceString, int contentResourceString, final View.OnClickListener posClickListener) {

        return getActionsDialog(context, context.getText(titleResourceString), context.getText(contentResourceString), null, null, posClickListener);
    }

    public static Dialog getActionsDialog(final Context context, int titleResourceString, int contentResourceString, int positiveResourceString, int negativeResourceString, final View.OnClickListener posClickListener) {

        return getActionsDialog(context, context.getText(titleResourceString), context.getText(contentResourceString), context.getText(positiveResourceString), context.getText(negativeResourceString), posClickListener);
    }

    public static Dialog getActionsDialog(final Context context, CharSequence titleText, CharSequence contentText, CharSequence posBtnText, CharSequence negBtnText, final View.OnClickListener posClickListener) {

        final Dialog dialog = new Dialog(context, R.style.MaterialDialogStyle);
        // Removes the window's own title bar so only the layout's title view shows; Android
        // requires this call before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);

        final TextView title = (TextView) dialog.findViewById(R.id.dialog_confirm_title);
        final TextView content = (TextView) dialog.findViewById(R.id.dialog_confirm_description);
        final Button ok = (Button) dialog.findViewById(R.id.dialog_confirm_btn_positive);
        final Button nok = (Button) dialog.findViewById(R.id.dialog_confirm_btn_negative);

        title.setText(titleText);
        content.setText(contentText);
        // A null or empty label leaves the button text set in the layout unchanged, so one label
        // can be replaced without the other.
        if (posBtnText != null && posBtnText.length() > 0)
            ok.setText(posBtnText);
        if (negBtnText != null && negBtnText.length() > 0)
            nok.setText(negBtnText);

        // The positive listener can reach the dialog through the button's tag
        ok.setTag(dialog);
        // The caller's listener is not wrapped, so it has to dismiss the dialog itself when
        // needed, for example with ((Dialog) v.getTag()).dismiss().
        ok.setOnClickListener(posClickListener);

        nok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The back key can also cancel the dialog, with the same effect as the negative button.
        dialog.setCancelable(true);

        // The dialog is returned without being shown; the caller must call show().
        return dialog;
    }
}
