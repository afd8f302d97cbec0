/*
 * Turns an SMS Retriever broadcast into one call on the listener given to init. A successful
 * retrieval passes on the first stand-alone four-digit number in the message, and a timeout calls
 * onOTPTimeOut. Until init has run, every broadcast is dropped, as is any broadcast with another
 * action or no extras.
 */
package com.cydator.aviator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and passes the 4-digit code in the message on to the
 * listener that Login sets with init.
 */
public class SmsBroadcast extends BroadcastReceiver {
    private OTPReceiveListener otpReceiver;

    public void init(OTPReceiveListener receiver) {
        this.otpReceiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null || otpReceiver == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        // Any status other than SUCCESS and TIMEOUT is ignored, so the listener hears nothing.
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
            // The \b on both sides rejects digits inside longer numbers: in "Code 1234, ref
            // 998877" only 1234 matches. A message with no such run calls nothing.
            Matcher code = Pattern.compile("\\b(\\d{4})\\b").matcher(message);
            if (code.find()) {
                otpReceiver.onOTPReceived(code.group(1));
            }
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpReceiver.onOTPTimeOut();
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }
}
