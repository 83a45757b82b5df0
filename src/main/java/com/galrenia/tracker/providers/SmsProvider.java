/*
 * Sends command text messages to a contact's phone, shows the send and delivery outcome as toasts,
 * and reacts to incoming messages from that same number. The public sendSMS stores the phone
 * number, the fence distance and the sensor choice. The incoming-message receiver reads these
 * later to answer device replies, for example turning a position reply into a fence command. A
 * reply from that number opens a map link, sends a follow-up command, posts a StatusEvent or shows
 * a dialog, and is then aborted so lower-priority receivers skip it.
 */
package com.galrenia.tracker.providers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.galrenia.tracker.R;
import com.galrenia.tracker.models.Contact;
import com.galrenia.tracker.models.events.StatusEvent;
import com.galrenia.tracker.models.exceptions.InvalidContactException;
import com.galrenia.tracker.utils.Constants;
import com.galrenia.tracker.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsProvider {

    /**
     * These action strings tie the PendingIntents built in sendSMS to the sent and delivered
     * receivers, which are registered with matching filters.
     */
    private final String SENT = "SMS_SENT";
    private final String DELIVERED = "SMS_DELIVERED";

    public static final int SMS_STATUS = 0;
    public static final int SMS_GEO_ON = 1;
    public static final int SMS_GEO_OFF = 2;
    public static final int SMS_SENSOR_ON = 3;
    public static final int SMS_SENSOR_OFF = 4;
    public static final int SMS_ENGINE_ON = 5;
    public static final int SMS_ENGINE_OFF = 6;
    public static final int SMS_LOCATION = 7;
    /**
     * Uses integer division, so any remainder below 100 is dropped. This value is used wherever
     * the stored distance is below 1.
     */
    public static final int DEFAULT_GEO_FENCE_ON = Constants.GEO_FENCE_OUT_DIST_DEFAULT / 100;

    private Context mContext;

    private IntentFilter mReceivedFilter;
    private BroadcastReceiver mDeliveredReceiver, mSentReceiver, mReceivedReceiver;

    /**
     * Set only by the public sendSMS. Incoming messages are acted on only when their sender
     * matches this number.
     */
    private String mLastPhoneNumber;
    /**
     * Stored by SMS_GEO_ON, SMS_SENSOR_ON and SMS_SENSOR_OFF. The receiver reads these fields when
     * the device replies, so the follow-up command uses the user's earlier choice.
     */
    private int mLastGeoParam = DEFAULT_GEO_FENCE_ON;
    private boolean mLastSensorOn = true;


    public SmsProvider(Context context) {

        this.mContext = context;

        mDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Success and cancel each show a toast; any other code shows nothing.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Utils.showToast(mContext, R.string.sms_delivered);
                        break;
                    case Activity.RESULT_CANCELED:
                        Utils.showToast(mContext, R.string.sms_not_delivered);
                        break;
                }
            }
        };

        mSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Generic and null-PDU failures share one message, and radio-off and no-service
                // share another. Any other code shows nothing.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Utils.showToast(mContext, R.string.sms_sent);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Utils.showToast(mContext, R.string.sms_send_error_generic);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Utils.showToast(mContext, R.string.sms_send_error_connection);
                        break;
                }
            }
        };

        //Received new sms
        mReceivedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs;

                String senderPhoneNumber = "";
                String content = "";
                String statusOff[] = {"switch:off","fence:off"};
                String statusOn[] = {"fencetype:circle, on", "switch:on;state:out;"};

                if (bundle != null) {
                    //RETRIEVE THE PDUS (PROTOCOL DATA UNITS)
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        //MESSAGE COMES FROM
                        senderPhoneNumber = msgs[i].getOriginatingAddress();
                        //JOINS THE MESSAGE HAS IT IS NOT READ IN ONCE
                        content += msgs[i].getMessageBody();

                    }
                    Log.d(Constants.TAG, "SMS received from:" + senderPhoneNumber);

                    // With no PDUs the sender stays empty, and the message is left alone.
                    if(senderPhoneNumber.length() > 0){
                        /*
                        Compare phone numbers loosely so that formatting differences,
                        such as a country prefix, don't prevent a match.
                         */
                        if(PhoneNumberUtils.compare(senderPhoneNumber, mLastPhoneNumber)){

                            // The branches are tested in order and the first match wins, so a
                            // reply with a map link is never treated as a position or status
                            // reply. The link runs from where it starts to the end of the message
                            // and is opened in a viewer.
                            if (content.toLowerCase().contains("http://maps.google.com/")){

                                Intent intentMap = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(content.substring(content.indexOf("http://maps.google.com/"))));
                                mContext.startActivity(intentMap);
                            }
                            else if (content.toLowerCase().contains("last position!")
                                    || content.toLowerCase().contains("current position!")){

                                Log.i(Constants.TAG, "WHERE# response detected: " + content);

                                // A position reply to WHERE# is answered with a fence centred on
                                // the reported coordinates, using the distance stored by
                                // SMS_GEO_ON.
                                String fence = getFence(content);
                                sendSMS(mLastPhoneNumber,fence);

                                Log.i(Constants.TAG, "Fence message: " + fence);
                            }
                            else if (content.toLowerCase().contains("normal mode!")){
                                // Answers with a fence whose centre fields are zero. A stored
                                // distance below 1, such as 0, falls back to DEFAULT_GEO_FENCE_ON.
                                sendSMS(mLastPhoneNumber,
                                        "FENCE,ON,0,0,0," + ((mLastGeoParam >= 1) ? mLastGeoParam : DEFAULT_GEO_FENCE_ON) + ",out#");
                            }
                            else if(content.toLowerCase().startsWith("<version>gt06_")){
                                // The reply to Version# names the device family, and each family
                                // gets its own sensor command syntax. On or off comes from the
                                // choice saved by SMS_SENSOR_ON or SMS_SENSOR_OFF.
                                if(!mLastSensorOn){
                                    sendSMS(mLastPhoneNumber,"SENSOR,0#");
                                }else{
                                    sendSMS(mLastPhoneNumber,"SENSOR,10,10#");
                                }
                            }
                            else if(content.toLowerCase().startsWith("[version]gt06d_")){
                                // Sends the same on or off choice in the syntax of the
                                // bracketed-version family.
                                if(!mLastSensorOn){
                                    sendSMS(mLastPhoneNumber, "SENALM,OFF#");
                                }else{
                                    sendSMS(mLastPhoneNumber, "SENALM,ON#");
                                }
                            }
                            else if (content.toLowerCase().contains(statusOn[0])
                                    || content.toLowerCase().contains(statusOn[1])){
                                // The on patterns are checked before the off ones, so a message
                                // containing both counts as on.
                                BusProvider.getBus().post(new StatusEvent(true));
                            }
                            else if (content.toLowerCase().contains(statusOff[0])
                                    || content.toLowerCase().contains(statusOff[1])){
                                BusProvider.getBus().post(new StatusEvent(false));
                            }
                            else{
                                // Any other message from the number is shown word for word in a
                                // dialog titled with the sender.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(mContext.getString(R.string.dialog_sms_received_title, senderPhoneNumber));
                                builder.setMessage(content);
                                builder.setPositiveButton(mContext.getString(R.string.dialog_action_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int item) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                            //consume the SMS message
                            abortBroadcast();
                        }
                    }
                }
            }
        };

        // The high priority places this receiver ahead of lower-priority ones in the ordered SMS
        // broadcast, which abortBroadcast relies on.
        mReceivedFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        mReceivedFilter.setPriority(99999);
    }

    /**
     * Checks the contact first, so a null contact or an empty phone throws without sending and
     * leaves the stored number unchanged. Each type sends a fixed command text; only SMS_GEO_ON
     * uses smsParameter.
     */
    public void sendSMS(Contact contact, int smsType, int smsParameter) throws InvalidContactException{
        if(contact!=null && contact.getPhone() != null && !contact.getPhone().isEmpty()) {
            this.mLastPhoneNumber = contact.getPhone();
        }else{
            throw new InvalidContactException(mContext.getString(R.string.sms_error_no_contact));
        }

        switch (smsType){
            case SmsProvider.SMS_STATUS:
                //Query geo-fence status
                sendSMS(mLastPhoneNumber, "seefence#");
                break;
            case SmsProvider.SMS_GEO_ON:
                //Get location
                sendSMS(mLastPhoneNumber,"WHERE#");
                // Saved for the fence command sent when the position reply arrives; the value is
                // not sent now.
                mLastGeoParam = smsParameter;
                break;
            case SmsProvider.SMS_GEO_OFF:
                sendSMS(mLastPhoneNumber,"FENCE,OFF#");
                break;
            case SmsProvider.SMS_ENGINE_ON:
                // ENGINE_ON sends relay value 0, and ENGINE_OFF sends 1.
                sendSMS(mLastPhoneNumber,"RELAY,0#");
                break;
            case SmsProvider.SMS_ENGINE_OFF:
                sendSMS(mLastPhoneNumber,"RELAY,1#");
                break;
            case SmsProvider.SMS_SENSOR_ON:
                //Set static sensor
                sendSMS(mLastPhoneNumber, "Version#");
                mLastSensorOn = true;
                break;
            case SmsProvider.SMS_SENSOR_OFF:
                //Set static sensor
                sendSMS(mLastPhoneNumber, "Version#");
                mLastSensorOn = false;
                break;
            case SmsProvider.SMS_LOCATION:
                sendSMS(mLastPhoneNumber, "URL#");
                break;
            // An unknown type sends nothing, but the phone number is still stored.
            default:
                break;
        }
    }

    private void sendSMS(String phoneNumber, String message){

        // We want the SMS to be send and / or delivered back to us to be able to take an action based on the outcome.
        // To do this, we're passing PendingIntents that contain our intentFilters.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent(SENT), 0);

        // Both PendingIntents use request code 0 and no flags, so repeated sends reuse the same
        // token for each action.
        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent(DELIVERED), 0);

        SmsManager sms = SmsManager.getDefault();
        // The text is sent as one message without splitting. No service centre is given, so the
        // default one is used.
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    /*
    Builds a FENCE command centered on the first two decimal numbers found in the message;
    a minus sign or an S or W hemisphere letter before a number makes it negative.
     */
    private String getFence(String content){
        // Example: "Lat:N22.51,Lon:W114.07" gives 22.51, because N is not in the sign class, and
        // -114.07, producing "FENCE,ON,0,22.51,-114.07,D,out#" where D is the stored distance or
        // the default. Hemisphere letters are matched only in upper case, and numbers without a
        // decimal point are skipped.
        Pattern coordinatePattern = Pattern.compile("([-SW]?)(\\d+\\.\\d+)");
        Matcher m = coordinatePattern.matcher(content);

        int count = 0;
        // If fewer than two numbers are found, the missing ones stay 0 and are written as 0.0.
        double[] geo = {0,0};
        while (m.find() && count < 2) {
            try {
                geo[count] = Double.parseDouble(m.group(2)) * (m.group(1).isEmpty() ? 1 : -1);
            }catch(NumberFormatException ne){
                Log.e(Constants.TAG, ne.getMessage());
            }
            count++;
        }

        // The doubles are written through string concatenation, giving text such as 22.51 or 0.0.
        return "FENCE,ON,0," + geo[0] + "," + geo[1] + ","
                + ((mLastGeoParam >= 1) ? mLastGeoParam : DEFAULT_GEO_FENCE_ON) + ",out#";
    }

    /**
     * Must run before any reply can be handled. unregisterReceivers removes all three receivers,
     * and unregistering a receiver that was never registered throws.
     */
    public void registerReceivers() {
        mContext.registerReceiver(mReceivedReceiver, mReceivedFilter);
        mContext.registerReceiver(mSentReceiver, new IntentFilter(SENT));
        mContext.registerReceiver(mDeliveredReceiver, new IntentFilter(DELIVERED));
    }

    public void unregisterReceivers() {
        mContext.unregisterReceiver(mDeliveredReceiver);
        mContext.unregisterReceiver(mSentReceiver);
        mContext.unregisterReceiver(mReceivedReceiver);
    }

}
