package me.obnolio.uuchat.util;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsUtil {

    private SmsUtil() {
    }

    /**
     * Sends body to phone as one SMS, split into parts when it is longer than one message holds.
     */
    public static void sendSMS(Context context, String body, String phone) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(body);
        smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
    }
}
