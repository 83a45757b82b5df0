/*
 * Drives MainActivity under Robolectric through whole user flows and checks what comes out: the
 * last SMS sent, the favourites in shared preferences, toasts, dialogs and button backgrounds.
 * setUp registers the fake contacts provider and clears the last sent SMS. Each test then calls
 * start first, which seeds favourites before the activity is built. Helpers pick contacts through
 * the picker result, type into the suggestion field, and broadcast hand-built incoming SMS PDUs.
 */
package com.galrenia.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrenia.tracker.models.Contact;
import com.galrenia.tracker.utils.Constants;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * Runs each job of the app from MainActivity as a person would. The phone's contacts app is a
 * provider that answers every query with the row in sPickedRow (no row when it is null).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Static so it can be built with no test instance; Robolectric creates it, so it reads its row
     * from the static field rather than from the test.
     */
    public static class ContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Values are matched to the query's projection by position, so pick's arguments must
         * follow that projection's order (number, then name, in these tests); a row of a different
         * length makes addRow throw.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A null row yields an empty cursor, which pick((String[]) null) uses to reach the
            // error path.
            if (sPickedRow != null) cursor.addRow(sPickedRow);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set by each pick call and read by the provider on the next query.
     */
    private static String[] sPickedRow;
    /**
     * ALICE's number is the one picked and the sender of replies below; ALFRED shares the "Al"
     * prefix with ALICE while BOB does not, which the filter tests rely on.
     */
    private static final Contact ALICE = new Contact("Alice", "5551234567");
    private static final Contact ALFRED = new Contact("Alfred", "5550002222");
    private static final Contact BOB = new Contact("Bob", "5550001111");

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Done here so lastSent returns null until the test itself sends something.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        // Null when start was never reached.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * The test reads and writes the app's favourites store directly, so this file name and the
     * keys in start must match what the activity uses.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.galrenia.tracker.prefs", Context.MODE_PRIVATE);
    }

    private void start(Contact... favorites) {
        // The layout is a count plus one Gson JSON contact per index; for example start(ALICE,
        // BOB) stores FavoritesLength 2, FavoriteContact_0 as ALICE and FavoriteContact_1 as BOB.
        SharedPreferences.Editor editor = prefs().edit().putInt("FavoritesLength", favorites.length);
        for (int i = 0; i < favorites.length; i++) {
            editor.putString("FavoriteContact_" + i, new Gson().toJson(favorites[i]));
        }
        // commit writes synchronously, so the activity sees the seeded favourites when it is
        // created on the next line.
        editor.commit();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    private AutoCompleteTextView field() {
        return mActivity.findViewById(R.id.main_edit_contact);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // Runs work posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(String... row) {
        sPickedRow = row;
        click(R.id.main_add_contact);
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        // The provider ignores the URI, so any content URI stands in for the chosen row; what
        // matters is sPickedRow.
        shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
    }

    /** Types into the field and waits for the filter, which runs on a background thread. */
    private void type(String text) throws InterruptedException {
        field().setText(text);
        int count = -1;
        // Polls at least five times and at most fifty, 20 ms apart, stopping once the count seen
        // on the previous pass equals the current one. For example, typing "z" over three
        // favourites might read 3, 3, 0, 0, 0 and then stop at the sixth check. The loop gives up
        // after about one second.
        for (int i = 0; i < 50 && (i < 5 || count != field().getAdapter().getCount()); i++) {
            count = field().getAdapter().getCount();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric's window never turns visible, so the field does not open the list itself.
        field().showDropDown();
        // Lets the popup lay out its rows before tests read children from its list view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListPopupWindow suggestions() {
        // Reads AutoCompleteTextView's private popup field by name, since the widget offers no
        // getter for it.
        return ReflectionHelpers.getField(field(), "mPopup");
    }

    private String lastSent() {
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Formats the result as "number text", the form every assertion compares against, or
        // returns null when nothing was sent since setUp.
        return params == null ? null : params.getDestinationAddress() + " " + params.getText();
    }

    private Dialog dialog() {
        // Can return a dialog that is already dismissed, which is why tests check isShowing; it is
        // null when the test has shown none.
        return ShadowDialog.getLatestDialog();
    }

    private void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background(int id) {
        // Gives the drawable resource the background was created from, so tests compare it with
        // R.drawable ids.
        return shadowOf(mActivity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** An SMS-DELIVER PDU from an international number with a UTF-16 body. */
    private void receiveSms(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading '+' and pads an odd digit count with F. For example, "+15551234567"
        // has 11 digits, so the digits become "15551234567F".
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // The third byte is the digit count, one less than the length of from, e.g. 11.
        pdu.write(new byte[]{0, 4, (byte) (from.length() - 1), (byte) 0x91});
        for (int i = 0; i < digits.length(); i += 2) {
            // Digits go in swapped pairs, low nibble first: "15" gives 0x51 and "7F" gives 0xF7.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        byte[] text = body.getBytes("UTF-16BE");
        // The final header byte is the body length in bytes, so a body must stay within 255 bytes,
        // that is 127 UTF-16 characters.
        pdu.write(new byte[]{0, 8, 0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0, 0, (byte) text.length});
        pdu.write(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        // Ordered, as the platform sends it, so the app's receiver can stop it from reaching later
        // receivers; the last test checks this.
        mActivity.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenOpensWithFavourites() {
        start(ALICE, BOB);
        assertEquals("Galrenia Tracker", mActivity.getSupportActionBar().getTitle());
        View fab = mActivity.findViewById(R.id.main_action_button);
        assertTrue(fab.getHeight() > 0);
        // The button's top margin is minus half its measured height, e.g. -56 for a height of 112.
        assertEquals(-fab.getHeight() / 2, ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).topMargin);
        assertEquals(2, field().getAdapter().getCount());
        assertEquals(BOB, field().getAdapter().getItem(1));
    }

    @Test
    public void pickedNewContactBecomesCurrentAndIsSavedOnConfirm() {
        start(BOB);
        click(R.id.main_add_contact);
        Intent picker = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.getType());
        pick("5551234567", "Alice");
        assertEquals("Alice", field().getText().toString());
        // Confirming the dialog for a contact not yet saved appends it as the next index and to
        // the suggestion list.
        clickInDialog(R.id.dialog_confirm_btn_positive);
        assertFalse(dialog().isShowing());
        assertEquals(2, prefs().getInt("FavoritesLength", 0));
        assertEquals(ALICE, new Gson().fromJson(prefs().getString("FavoriteContact_1", ""), Contact.class));
        assertEquals(ALICE, field().getAdapter().getItem(1));
        click(R.id.main_engine_on_btn);
        assertEquals("5551234567 RELAY,0#", lastSent());
    }

    @Test
    public void pickingASavedContactOpensNoDialogAndAnEmptyPickShowsError() {
        start(ALICE);
        pick("5551234567", "Alice");
        // Contact.equals compares name and phone, so a picked contact that matches a saved
        // favourite opens no dialog and adds nothing.
        assertNull(dialog());
        assertEquals(1, prefs().getInt("FavoritesLength", 0));
        pick((String[]) null);
        assertEquals(mActivity.getString(R.string.error_choosing_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnAddButtonShowsItsDescription() {
        start();
        View add = mActivity.findViewById(R.id.main_add_contact);
        // The long press returns true, so it is consumed and never starts the picker.
        assertTrue(add.performLongClick());
        assertEquals(add.getContentDescription(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void typedPrefixOffersMatchingFavouritesAndTapChoosesOne() throws Exception {
        start(ALICE, BOB, ALFRED);
        // Matching is a case-insensitive name prefix and keeps stored order: "aL" yields Alice and
        // then Alfred, with Bob filtered out.
        type("aL");
        assertEquals(2, field().getAdapter().getCount());
        assertEquals(ALFRED, field().getAdapter().getItem(1));
        type("z");
        assertEquals(0, field().getAdapter().getCount());
        // Empty text offers every favourite again.
        type("");
        assertEquals(3, field().getAdapter().getCount());
        type("aL");
        suggestions().performItemClick(1);
        assertEquals("Alfred", field().getText().toString());
        click(R.id.main_engine_off_btn);
        assertEquals("5550002222 RELAY,1#", lastSent());
    }

    @Test
    public void clearingTheMiddleFavouriteKeepsTheOthersInOrder() throws Exception {
        start(ALICE, BOB, ALFRED);
        type("b");
        // Tapping Bob makes him the current contact before he is cleared.
        suggestions().performItemClick(0);
        type("b");
        suggestions().getListView().getChildAt(0).findViewById(R.id.item_clear).performClick();
        assertTrue(((TextView) dialog().findViewById(R.id.dialog_confirm_description)).getText().toString().contains("Bob"));
        clickInDialog(R.id.dialog_confirm_btn_positive);
        // The stored entries are rewritten without gaps: Alfred moves from index 2 to 1 and key 2
        // is removed.
        assertEquals(2, prefs().getInt("FavoritesLength", 0));
        assertEquals(ALICE, new Gson().fromJson(prefs().getString("FavoriteContact_0", ""), Contact.class));
        assertEquals(ALFRED, new Gson().fromJson(prefs().getString("FavoriteContact_1", ""), Contact.class));
        assertFalse(prefs().contains("FavoriteContact_2"));
        assertEquals(2, field().getAdapter().getCount());
        assertEquals("", field().getText().toString());
        // Clearing the current favourite also drops the current contact, so engine-on sends
        // nothing.
        click(R.id.main_engine_on_btn);
        assertNull(lastSent());
    }

    @Test
    public void clearingTheOnlyFavouriteRemovesBothKeys() throws Exception {
        start(ALICE);
        type("a");
        suggestions().getListView().getChildAt(0).findViewById(R.id.item_clear).performClick();
        clickInDialog(R.id.dialog_confirm_btn_positive);
        // An empty list deletes the count key rather than storing 0.
        assertFalse(prefs().contains("FavoritesLength"));
        assertFalse(prefs().contains("FavoriteContact_0"));
        assertEquals(0, field().getAdapter().getCount());
    }

    @Test
    public void eachCommandGoesToTheCurrentContact() {
        start();
        pick("5551234567", "Alice");
        int[] controls = {R.id.main_geo_off_btn, R.id.main_engine_on_btn, R.id.main_engine_off_btn,
                R.id.main_sensor_on_btn, R.id.main_sensor_off_btn, R.id.main_action_button};
        // Both sensor controls send the same query; the tracker's reply then decides the command,
        // as versionRepliesFollowTheLastSensorCommand shows.
        String[] texts = {"FENCE,OFF#", "RELAY,0#", "RELAY,1#", "Version#", "Version#", "URL#"};
        for (int i = 0; i < controls.length; i++) {
            click(controls[i]);
            assertEquals("5551234567 " + texts[i], lastSent());
        }
        assertEquals(R.drawable.bgr_grey_selector, background(R.id.main_geo_on_btn));
        assertEquals(R.drawable.bgr_status_off, background(R.id.main_geo_off_btn));
        shadowOf(mActivity).clickMenuItem(R.id.action_status);
        assertEquals("5551234567 seefence#", lastSent());
    }

    @Test
    public void withoutAContactNoCommandIsSent() {
        start(ALICE);
        int[] controls = {R.id.main_geo_on_btn, R.id.main_geo_off_btn, R.id.main_engine_on_btn,
                R.id.main_engine_off_btn, R.id.main_sensor_on_btn, R.id.main_sensor_off_btn,
                R.id.main_action_button};
        for (int control : controls) {
            // Reset before each click so a toast from an earlier control cannot satisfy the check.
            ShadowToast.reset();
            click(control);
            assertEquals(mActivity.getString(R.string.sms_error_no_contact), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        shadowOf(mActivity).clickMenuItem(R.id.action_status);
        assertEquals(mActivity.getString(R.string.sms_error_no_contact), ShadowToast.getTextOfLatestToast());
        assertNull(lastSent());
        // Without a contact, geo-on opens no picker and geo-off leaves its background unchanged.
        assertNull(dialog());
        assertEquals(R.drawable.bgr_grey_selector, background(R.id.main_geo_off_btn));
    }

    @Test
    public void geoFencePickerStepsByHundredsAndSendsWhereOnOk() {
        start();
        pick("5551234567", "Alice");
        click(R.id.main_geo_on_btn);
        TextView value = dialog().findViewById(R.id.dialog_pick_value);
        assertEquals("500", value.getText().toString());
        clickInDialog(R.id.dialog_pick_increase_btn);
        assertEquals("600", value.getText().toString());
        for (int i = 0; i < 6; i++) {
            clickInDialog(R.id.dialog_pick_decrease_btn);
        }
        // Six steps down from 600 would reach 0, yet the value stops at 100, so the picker never
        // goes below 100.
        assertEquals("100", value.getText().toString());
        clickInDialog(R.id.dialog_pick_btn_negative);
        assertFalse(dialog().isShowing());
        assertNull(lastSent());

        click(R.id.main_geo_on_btn);
        // OK asks for the position with WHERE#; the fence itself is sent only after the reply
        // arrives.
        clickInDialog(R.id.dialog_pick_btn_positive);
        assertFalse(dialog().isShowing());
        assertEquals("5551234567 WHERE#", lastSent());
        assertEquals(R.drawable.bgr_status_on, background(R.id.main_geo_on_btn));
        assertEquals(R.drawable.bgr_grey_selector, background(R.id.main_geo_off_btn));
    }

    @Test
    public void positionReplyFromTheTrackerSetsTheFence() throws Exception {
        start();
        pick("5551234567", "Alice");
        click(R.id.main_geo_on_btn);
        clickInDialog(R.id.dialog_pick_increase_btn);
        clickInDialog(R.id.dialog_pick_btn_positive);
        receiveSms("+15551234567", "Current position! Lat:22.512345, Lon:114.054321");
        // The radius field is the picked value in hundreds: 600 gives 6.
        assertEquals("5551234567 FENCE,ON,0,22.512345,114.054321,6,out#", lastSent());
        receiveSms("+15551234567", "Last position! Lat:S22.906847, Lon:W43.172896");
        // Hemisphere letters S and W become minus signs.
        assertEquals("5551234567 FENCE,ON,0,-22.906847,-43.172896,6,out#", lastSent());
        receiveSms("+15551234567", "Current position! Lat:-33.868820, Lon:151.209296");
        // Coordinates pass through number formatting, so trailing zeros drop: -33.868820 is sent
        // as -33.86882.
        assertEquals("5551234567 FENCE,ON,0,-33.86882,151.209296,6,out#", lastSent());
    }

    @Test
    public void normalModeReplyUsesTheDefaultFenceAndMapsLinkOpensTheMap() throws Exception {
        start();
        pick("5551234567", "Alice");
        click(R.id.main_action_button);
        receiveSms("+15551234567", "Normal mode!");
        // Normal mode sends zero coordinates and the default value of 500, which gives radius 5.
        assertEquals("5551234567 FENCE,ON,0,0,0,5,out#", lastSent());
        receiveSms("+15551234567", "Here: http://maps.google.com/maps?q=22.5,114.0");
        Intent map = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=22.5,114.0", map.getDataString());
    }

    @Test
    public void versionRepliesFollowTheLastSensorCommand() throws Exception {
        start();
        pick("5551234567", "Alice");
        click(R.id.main_sensor_off_btn);
        // The reply depends on the version format and on the last sensor control pressed:
        // "<Version>" replies get SENSOR commands, "[Version]" replies get SENALM.
        receiveSms("+15551234567", "<Version>GT06_V1.2");
        assertEquals("5551234567 SENSOR,0#", lastSent());
        receiveSms("+15551234567", "[Version]GT06D_V2.0");
        assertEquals("5551234567 SENALM,OFF#", lastSent());
        click(R.id.main_sensor_on_btn);
        receiveSms("+15551234567", "<Version>GT06_V1.2");
        assertEquals("5551234567 SENSOR,10,10#", lastSent());
        receiveSms("+15551234567", "[Version]GT06D_V2.0");
        assertEquals("5551234567 SENALM,ON#", lastSent());
    }

    @Test
    public void statusRepliesRestyleTheGeoButtons() throws Exception {
        start();
        pick("5551234567", "Alice");
        click(R.id.main_engine_on_btn);
        // The engine command only sets a current contact; the status replies alone restyle the two
        // geo buttons.
        receiveSms("+15551234567", "Fencetype:circle, ON");
        assertEquals(R.drawable.bgr_status_on, background(R.id.main_geo_on_btn));
        assertEquals(R.drawable.bgr_grey_selector, background(R.id.main_geo_off_btn));
        receiveSms("+15551234567", "Fence:OFF");
        assertEquals(R.drawable.bgr_grey_selector, background(R.id.main_geo_on_btn));
        assertEquals(R.drawable.bgr_status_off, background(R.id.main_geo_off_btn));
    }

    @Test
    public void otherTextsShowTheSenderAndOtherNumbersAreIgnored() throws Exception {
        start(ALICE);
        pick("5551234567", "Alice");
        click(R.id.main_engine_on_btn);
        final int[] othersReceived = {0};
        // Counts the broadcasts that reach a receiver after the app's own.
        mActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                othersReceived[0]++;
            }
        }, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        // A message from a number other than the current contact passes on untouched and triggers
        // neither a dialog nor a command.
        receiveSms("+15559990000", "Normal mode!");
        assertEquals(1, othersReceived[0]);
        assertNull(dialog());
        assertEquals("5551234567 RELAY,0#", lastSent());
        // Unrecognised text from the current contact stops at the app, so the count stays 1, and
        // it is shown in a dialog titled with the sender; no command is sent.
        receiveSms("+15551234567", "Battery low");
        assertTrue(dialog().isShowing());
        assertEquals(1, othersReceived[0]);
        assertEquals("Battery low", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(mActivity.getString(R.string.dialog_sms_received_title, "+15551234567"),
                ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("5551234567 RELAY,0#", lastSent());
    }

    @Test
    public void sendReportsShowTheirToasts() {
        start();
        Object[][] reports = {
                {"SMS_SENT", Activity.RESULT_OK, R.string.sms_sent},
                {"SMS_SENT", SmsManager.RESULT_ERROR_GENERIC_FAILURE, R.string.sms_send_error_generic},
                {"SMS_SENT", SmsManager.RESULT_ERROR_NO_SERVICE, R.string.sms_send_error_connection},
                {"SMS_DELIVERED", Activity.RESULT_OK, R.string.sms_delivered},
                {"SMS_DELIVERED", Activity.RESULT_CANCELED, R.string.sms_not_delivered}};
        for (Object[] report : reports) {
            // The initial code becomes the result code the app's receiver reads. The two send
            // failures map to different toasts, and RESULT_CANCELED on delivery means not
            // delivered.
            mActivity.sendOrderedBroadcast(new Intent((String) report[0]), null, null, null, (Integer) report[1], null, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mActivity.getString((Integer) report[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mailLineAndLogoReachTheCompany() {
        start();
        click(R.id.main_email_layout);
        Intent mail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address comes from the main_mail_text string resource, prefixed with mailto:.
        assertEquals("mailto:" + mActivity.getString(R.string.main_mail_text), mail.getDataString());
        click(R.id.main_logo);
        Intent site = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Constants.SITE_URL, site.getDataString());
    }
}
