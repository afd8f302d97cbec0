/*
 * A withdraw record held for reading: a Firebase Timestamp date, plus status, transaction id,
 * amount, charge, number and method as text. It has getters only, and nothing here sets the
 * fields.
 */
package com.cydator.aviator.model;

import com.google.firebase.Timestamp;

public class WithdrawModel {
    private Timestamp date;
    private String status, transactionId, amount, charge, number, method;

    public Timestamp getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCharge() {
        return charge;
    }

    public String getNumber() {
        return number;
    }

    public String getMethod() {
        return method;
    }
}
