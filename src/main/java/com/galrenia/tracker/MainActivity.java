/*
 * Main screen that keeps a current contact and sends it SMS requests through SmsProvider, one per
 * button or menu action. Favourite contacts are stored in private SharedPreferences as Gson JSON
 * strings under "FavoriteContact_0" up to "FavoritesLength" minus one, and getFavorites reloads
 * them into the adapter behind the auto-complete field after every change. A contact comes either
 * from the picker result or from a suggestion tap, and the add and clear dialogs both rewrite the
 * preferences and then reload the list. Otto bus events update the status buttons and start a
 * favourite's removal.
 */
package com.galrenia.tracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrenia.tracker.adapters.FavoritesAdapter;
import com.galrenia.tracker.models.Contact;
import com.galrenia.tracker.models.events.ContactClearEvent;
import com.galrenia.tracker.models.events.StatusEvent;
import com.galrenia.tracker.models.exceptions.InvalidContactException;
import com.galrenia.tracker.providers.BusProvider;
import com.galrenia.tracker.providers.SmsProvider;
import com.galrenia.tracker.utils.Constants;
import com.galrenia.tracker.utils.DialogFactory;
import com.galrenia.tracker.utils.Utils;
import com.google.gson.Gson;
import com.software.shell.fab.ActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tags the contact-picker request so onActivityResult handles only its own result.
     */
    private static final int ADD_CONTACT_REQUEST_CODE = 1234;

    /**
     * Holds at most one dialog at a time; each method that opens a dialog first dismisses the one
     * stored here.
     */
    private Dialog mDialog;
    /**
     * Target of every sendSMS call. It stays null until a contact is picked or chosen from
     * suggestions, and sendSMS is expected to throw InvalidContactException in that case.
     */
    private Contact mCurrentContact;
    private AutoCompleteTextView mContactsEdit;
    private FavoritesAdapter mFavoritesAdapter;
    private SmsProvider mSmsProvider;

    /**
     * Otto calls this only between onStart and onStop, while the activity is registered on the
     * bus. It marks one of the two geo buttons as active and greys out the other.
     */
    @Subscribe
    public void onStatusEvent(StatusEvent event) {
        if (event == null) {
            Log.d(Constants.TAG, "Status event null");
        } else {
            if (event.isStatusOn()) {
                findViewById(R.id.main_geo_on_btn).setBackgroundResource(R.drawable.bgr_status_on);
                findViewById(R.id.main_geo_off_btn).setBackgroundResource(R.drawable.bgr_grey_selector);
            } else {
                findViewById(R.id.main_geo_on_btn).setBackgroundResource(R.drawable.bgr_grey_selector);
                findViewById(R.id.main_geo_off_btn).setBackgroundResource(R.drawable.bgr_status_off);
            }
        }
    }

    /**
     * Removes a favourite only after the user confirms in a dialog; a missing contact or name, or
     * a contact not in the adapter's list, only shows an error toast.
     */
    @Subscribe
    public void onContactClearEvent(final ContactClearEvent event) {
        if (event == null || event.getContact() == null || event.getContact().getName() == null ||
                mFavoritesAdapter == null || mFavoritesAdapter.getContacts() == null) {
            Utils.showToast(this, R.string.error_clearing_contact);
            return;
        }
        final Contact toClear = event.getContact();
        final List<Contact> currentContacts = mFavoritesAdapter.getContacts();
        // contains and the indexOf below rely on Contact's equals; the listener captures this list
        // as it was when the event came in.
        if (currentContacts.contains(toClear)) {
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects the clicked view's tag to hold the dialog, so it can dismiss the
                    // dialog that owns the button.
                    Dialog parent = (Dialog) v.getTag();
                    SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    int favoritesLength = preferences.getInt(Constants.FAVORITE_CONTACTS_LENGTH, 0);
                    int favoritePosition = currentContacts.indexOf(toClear);
                    // With several favourites, every indexed key is removed and the survivors are
                    // written back under new indices so there are no gaps. For example, length 3
                    // with position 1 removed writes old 0 to key 0 and old 2 to key 1, then
                    // stores length 2.
                    if (favoritesLength > 1) {
                        for (int i = 0; i < favoritesLength; i++) {
                            editor.remove(Constants.FAVORITES_CONTACT + "_" + i);
                        }
                        favoritesLength = currentContacts.size() - 1;
                        editor.putInt(Constants.FAVORITE_CONTACTS_LENGTH, favoritesLength);
                        // i walks the old indices and j counts only written entries, so j ends
                        // equal to the new length.
                        for (int i = 0, j = 0; i < favoritesLength + 1; i++) {
                            if (i != favoritePosition) {
                                String serialContact = new Gson().toJson(currentContacts.get(i));
                                editor.putString(Constants.FAVORITES_CONTACT + "_" + j, serialContact);
                                j++;
                            }
                        }
                    } else {
                        // With one favourite or none, both the count and the only key are removed,
                        // so getFavorites then sees length 0.
                        editor.remove(Constants.FAVORITE_CONTACTS_LENGTH);
                        editor.remove(Constants.FAVORITES_CONTACT + "_0");
                    }
                    // apply writes asynchronously, but the in-memory preferences already hold the
                    // new values, so getFavorites can read them right away.
                    editor.apply();
                    getFavorites();
                    // Clears the selection too, so a later button press cannot send to a contact
                    // that is no longer listed.
                    if (mContactsEdit != null) {
                        mCurrentContact = null;
                        mContactsEdit.setText("");
                    }
                    Utils.dismissDialog(parent);
                }
            };
            Utils.dismissDialog(mDialog);
            mDialog = DialogFactory.getActionsDialog(MainActivity.this,
                    getString(R.string.dialog_clear_contact_title),
                    getString(R.string.dialog_clear_contact_content, event.getContact().getName()),
                    null, null, click);
            mDialog.setOwnerActivity(MainActivity.this);
            mDialog.show();
        } else {
            Utils.showToast(this, R.string.error_clearing_contact);
        }
    }

    /**
     * The adapter must exist before getFavorites runs, because getFavorites passes the loaded list
     * into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.ic_launcher);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0);
        } else {
            Log.w(Constants.TAG, "Error getting the action bar");
        }
        mContactsEdit = (AutoCompleteTextView) findViewById(R.id.main_edit_contact);
        // Starts with no contacts; getFavorites below fills it from preferences.
        mFavoritesAdapter = new FavoritesAdapter(this, R.layout.list_contacts_item, null);
        mContactsEdit.setAdapter(mFavoritesAdapter);
        mContactsEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a stale position after the adapter's list has changed.
                if (mFavoritesAdapter == null || position >= mFavoritesAdapter.getCount()) {
                    Utils.showToast(MainActivity.this, R.string.error_selecting_contact);
                } else {
                    mCurrentContact = mFavoritesAdapter.getItem(position);
                    Log.d(Constants.TAG, "Contact " + mCurrentContact.getName() + " selected");
                    Utils.hideSoftKeyboard(MainActivity.this, mContactsEdit);
                }
            }
        });
        getFavorites();
        // Receivers are registered once here and unregistered in onDestroy, so they stay active
        // while the activity is stopped.
        mSmsProvider = new SmsProvider(this);
        mSmsProvider.registerReceivers();

        final ActionButton fab = (ActionButton)findViewById(R.id.main_action_button);
        ViewTreeObserver vto = fab.getViewTreeObserver();
        // The button's height is known only after layout. The first layout pass sets a negative
        // top margin of half that height, so the button overlaps the view above it by half its
        // size.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                params.topMargin = -fab.getHeight() / 2;
                fab.setLayoutParams(params);
                ViewTreeObserver obs = fab.getViewTreeObserver();
                // The listener removes itself because setLayoutParams causes another layout pass,
                // and leaving it attached would run it again after every layout. The older method
                // name is the only one before Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });

        ImageButton addContact = (ImageButton) findViewById(R.id.main_add_contact);
        // Long press shows the button's content description as a toast, and returning true stops a
        // normal click from following it.
        addContact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.showToast(v.getContext(), v.getContentDescription());
                return true;
            }
        });
        findViewById(R.id.main_add_contact).setOnClickListener(this);
        findViewById(R.id.main_sensor_off_btn).setOnClickListener(this);
        findViewById(R.id.main_sensor_on_btn).setOnClickListener(this);
        findViewById(R.id.main_geo_off_btn).setOnClickListener(this);
        findViewById(R.id.main_geo_on_btn).setOnClickListener(this);
        findViewById(R.id.main_engine_off_btn).setOnClickListener(this);
        findViewById(R.id.main_engine_on_btn).setOnClickListener(this);
        findViewById(R.id.main_logo).setOnClickListener(this);
        findViewById(R.id.main_email_layout).setOnClickListener(this);
        findViewById(R.id.main_action_button).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop so the @Subscribe methods never touch views of a
        // stopped activity.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmsProvider.unregisterReceivers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_add_contact:
                // Asks the picker for a phone entry; the result arrives in onActivityResult under
                // ADD_CONTACT_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, ADD_CONTACT_REQUEST_CODE);
                break;
            case R.id.main_geo_on_btn:
                // Geo-on checks the contact itself because it opens the picker dialog first, and
                // the SMS is only sent from that dialog. The other buttons leave the check to
                // sendSMS.
                if (mCurrentContact == null || mCurrentContact.getPhone() == null || mCurrentContact.getPhone().isEmpty()) {
                    Utils.showToast(this, R.string.sms_error_no_contact);
                } else {
                    openSeekDialog();
                }
                break;
            case R.id.main_geo_off_btn:
                // Each SMS button passes its own fixed second argument to sendSMS with 0 as the
                // third. Only geo-off also changes the button backgrounds, and only after sendSMS
                // returns without throwing.
                try {
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_GEO_OFF, 0);
                    findViewById(R.id.main_geo_on_btn).setBackgroundResource(R.drawable.bgr_grey_selector);
                    findViewById(R.id.main_geo_off_btn).setBackgroundResource(R.drawable.bgr_status_off);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                break;
            case R.id.main_engine_on_btn:
                try {
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_ENGINE_ON, 0);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                break;
            case R.id.main_engine_off_btn:
                try {
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_ENGINE_OFF, 0);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                break;
            case R.id.main_sensor_on_btn:
                try {
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_SENSOR_ON, 0);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                break;
            case R.id.main_sensor_off_btn:
                try {
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_SENSOR_OFF, 0);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                break;
            case R.id.main_email_layout:
                Intent send = new Intent(Intent.ACTION_SENDTO);
                String uriText = "mailto:" + getString(R.string.main_mail_text);
                // Spaces would make the mailto URI invalid, so they are percent-encoded before
                // parsing.
                uriText = uriText.replace(" ", "%20");
                Uri uri = Uri.parse(uriText);
                send.setData(uri);
                startActivity(send);
                break;
            case R.id.main_logo:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SITE_URL));
                startActivity(intent);
                break;
            case R.id.main_action_button:
                try {
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_LOCATION, 0);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_status:
                try {
                    // The status item sends with 0 and 0, using the same error handling as the
                    // buttons.
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_STATUS, 0);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a different request code or a missing intent is ignored without any
        // message.
        if (requestCode == ADD_CONTACT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver()
                            .query(uri, new String[]{
                                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                                            ContactsContract.Contacts.DISPLAY_NAME},
                                    null, null, null);
                    // The projection asks for exactly two columns in a fixed order, so index 0 is
                    // the number and index 1 the display name. An empty cursor drops into the
                    // catch and shows the error toast.
                    if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() == 2) {
                        String phoneNumber = cursor.getString(0);
                        String name = cursor.getString(1);
                        Log.d(Constants.TAG, "Selected Contact: " + name + " - " + phoneNumber);
                        onContactChosen(new Contact(name, phoneNumber));
                    } else {
                        throw new Exception("Invalid contact");
                    }
                } catch (Exception ex) {
                    Log.d(Constants.TAG, "Error in choosing contact: " + ex.getMessage());
                    Utils.showToast(MainActivity.this, R.string.error_choosing_contact);
                } finally {
                    // Closed in finally so the cursor is released even when no contact is found.
                    if (cursor != null) cursor.close();
                }
            }
        }
    }

    /**
     * Number picker that starts at 500 and steps in hundreds; confirming sends the value divided
     * by 100.
     */
    private void openSeekDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(this, R.style.MaterialDialogStyle);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pick);
        final TextView pickerValue = (TextView) mDialog.findViewById(R.id.dialog_pick_value);
        pickerValue.setText(Integer.toString(Constants.GEO_FENCE_OUT_DIST_DEFAULT));
        mDialog.findViewById(R.id.dialog_pick_increase_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentValue;
                try {
                    currentValue = Integer.parseInt(pickerValue.getText().toString());
                } catch (NumberFormatException ex) {
                    Log.d(Constants.TAG, "Failed to parse picker value: " + ex.getMessage());
                    currentValue = Constants.GEO_FENCE_OUT_DIST_DEFAULT;
                }
                // Rounds down to a multiple of 100 and adds one step, so 550 becomes 600. Text
                // that does not parse falls back to 500, which gives 600.
                pickerValue.setText(Integer.toString(((currentValue / 100) + 1) * 100));
            }
        });
        mDialog.findViewById(R.id.dialog_pick_decrease_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentValue;
                try {
                    currentValue = Integer.parseInt(pickerValue.getText().toString());
                } catch (NumberFormatException ex) {
                    Log.d(Constants.TAG, "Failed to parse picker value: " + ex.getMessage());
                    currentValue = Constants.GEO_FENCE_OUT_DIST_DEFAULT;
                }
                // Will not go below 100: 250 becomes 100, while 150 gives 1 hundred and stays
                // unchanged.
                if ((currentValue / 100) > 1) {
                    pickerValue.setText(Integer.toString(((currentValue / 100) - 1) * 100));
                }
            }
        });
        mDialog.findViewById(R.id.dialog_pick_btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.dialog_pick_btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentValue;
                try {
                    currentValue = Integer.parseInt(pickerValue.getText().toString());
                } catch (NumberFormatException ex) {
                    Log.d(Constants.TAG, "Failed to parse picker value: " + ex.getMessage());
                    currentValue = Constants.GEO_FENCE_OUT_DIST_DEFAULT;
                }
                try {
                    // Integer division turns 500 into 5 and 550 into 5. The geo buttons are
                    // restyled only when sendSMS does not throw, and the dialog closes either way.
                    mSmsProvider.sendSMS(mCurrentContact, SmsProvider.SMS_GEO_ON, currentValue / 100);
                    findViewById(R.id.main_geo_on_btn).setBackgroundResource(R.drawable.bgr_status_on);
                    findViewById(R.id.main_geo_off_btn).setBackgroundResource(R.drawable.bgr_grey_selector);
                } catch (InvalidContactException ex) {
                    Utils.showToast(MainActivity.this, ex.getMessage());
                }
                mDialog.dismiss();
            }
        });
        mDialog.setCancelable(true);
        mDialog.setOwnerActivity(this);
        mDialog.show();
    }

    /**
     * The contact becomes current even if it is not saved as a favourite; saving is offered only
     * when it is new.
     */
    private void onContactChosen(Contact contact) {
        SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        int favoritesLength = preferences.getInt(Constants.FAVORITE_CONTACTS_LENGTH, 0);
        String serialContact = new Gson().toJson(contact);
        boolean contactExists = false;
        if (favoritesLength > 0) {
            for (int i = 0; i < favoritesLength; i++) {
                String savedContact = preferences.getString(Constants.FAVORITES_CONTACT + "_" + i, "");
                // Compares the serialized JSON, ignoring case. A match depends on Gson writing
                // fields in the same order and on name and number matching exactly.
                if (savedContact.equalsIgnoreCase(serialContact)) {
                    contactExists = true;
                    break;
                }
            }
            if (!contactExists) {
                openAddDialog(serialContact);
            }
        } else {
            openAddDialog(serialContact);
        }
        mCurrentContact = contact;
        mContactsEdit.setText(contact.getName());
    }

    /**
     * On confirm, appends the JSON at the index equal to the current length, then increments the
     * length. For example, length 2 writes "FavoriteContact_2" and stores 3.
     */
    private void openAddDialog(final String contact) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the clear dialog, this relies on the clicked view's tag holding the owning
                // dialog.
                Dialog parent = (Dialog) v.getTag();
                SharedPreferences preferences =
                        getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                int favoritesLength = preferences.getInt(Constants.FAVORITE_CONTACTS_LENGTH, 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(Constants.FAVORITE_CONTACTS_LENGTH, favoritesLength + 1);
                editor.putString(Constants.FAVORITES_CONTACT + "_" + favoritesLength, contact);
                editor.apply();
                getFavorites();
                Utils.dismissDialog(parent);
            }
        };
        Utils.dismissDialog(mDialog);
        mDialog = DialogFactory.getActionsDialog(this, R.string.dialog_confirm_title,
                R.string.dialog_confirm_content, click);
        mDialog.setOwnerActivity(this);
        mDialog.show();
    }

    /**
     * Single reader of the favourites keys, called at startup and after each add or remove so the
     * adapter matches what is stored.
     */
    private void getFavorites() {
        SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        int favoritesLength = preferences.getInt(Constants.FAVORITE_CONTACTS_LENGTH, 0);
        List<Contact> contacts = new ArrayList<>();
        for (int i = 0; i < favoritesLength; i++) {
            String serialContact =
                    preferences.getString(Constants.FAVORITES_CONTACT + "_" + i, "");
            try {
                // An entry that throws while parsing is logged and skipped, so one bad entry does
                // not stop the rest from loading.
                contacts.add(new Gson().fromJson(serialContact, Contact.class));
            } catch (Exception ex) {
                Log.w(Constants.TAG, "Failed to deserialize contacts: " + ex.getMessage());
            }
        }
        mFavoritesAdapter.updateContacts(contacts);
    }
}
