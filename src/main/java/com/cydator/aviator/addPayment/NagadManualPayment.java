/*
 * Reuses the whole bKash deposit flow, changing only the payment method key and the layout it
 * inflates.
 */
package com.cydator.aviator.addPayment;

import com.cydator.aviator.R;

/**
 * The Nagad deposit screen: the bKash screen's flow with Nagad's method and layout.
 */
public class NagadManualPayment extends BkashManualPayment {

    @Override
    protected String method() {
        return "nagad";
    }

    @Override
    protected int layout() {
        return R.layout.activity_nagad_manual_payment;
    }
}
