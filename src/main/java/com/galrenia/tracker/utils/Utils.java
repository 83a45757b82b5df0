/*
 * Static UI helpers: short toasts from a string resource id or from literal text, hiding the soft
 * keyboard for a view's window, and closing a dialog.
 */
package com.galrenia.tracker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {

    public static void showToast(Context context, int resourceString) {
        Toast.makeText(context, resourceString, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 puts no condition on the hide, so the keyboard closes whether it was opened
        // implicitly or by the user.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Takes null, and dismisses only a dialog that is showing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
