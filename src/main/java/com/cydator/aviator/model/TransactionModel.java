/*
 * A wallet transaction record with getters, an empty constructor and a full constructor for
 * building one in code.
 */
package com.cydator.aviator.model;

/**
 * One wallet transaction. date is in epoch milliseconds; amount and charge are kept as text.
 */
public class TransactionModel {
    private String id, message, type, amount, charge, transactionId, methodId, method;
    private long date;

    /**
     * Left empty so an instance can be made without arguments; its text fields then stay null and
     * date stays 0.
     */
    public TransactionModel() {
    }

    /**
     * Mind the argument order: date comes after transactionId and before methodId and method,
     * unlike the order of the field declarations.
     */
    public TransactionModel(String id, String message, String type, String amount, String charge, String transactionId, long date, String methodId, String method) {
        this.id = id;
        this.message = message;
        this.type = type;
        this.amount = amount;
        this.charge = charge;
        this.transactionId = transactionId;
        this.date = date;
        this.methodId = methodId;
        this.method = method;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getCharge() {
        return charge;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getDate() {
        return date;
    }

    public String getMethodId() {
        return methodId;
    }

    public String getMethod() {
        return method;
    }
}
