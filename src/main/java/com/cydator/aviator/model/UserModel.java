/*
 * Holds a user's profile, balances, referral data and withdrawal state, exposed through getter and
 * setter pairs. Only the implicit no-argument constructor exists, so every value is filled through
 * setters or left at its default.
 */
package com.cydator.aviator.model;

public class UserModel {
    /**
     * image starts as "default" and referStatus as "no", while name, phone and referCode stay null
     * until set.
     */
    private String image = "default",name,phone, referCode, referStatus = "no";
    /**
     * Both amounts are doubles and start at 0.0 until a setter assigns them.
     */
    private double depositMoney,rewardToken;
    /**
     * referCount and withdrawTime both start at 0 until a setter assigns them.
     */
    private long referCount, withdrawTime = 0;
    /**
     * Unlike referStatus, these two have no default and are null until set.
     */
    private String deviceId, withdrawStatus;

    public String getWithdrawStatus() {
        return withdrawStatus;
    }

    public void setWithdrawStatus(String withdrawStatus) {
        this.withdrawStatus = withdrawStatus;
    }

    public long getWithdrawTime() {
        return withdrawTime;
    }

    public void setWithdrawTime(long withdrawTime) {
        this.withdrawTime = withdrawTime;
    }

    public  double getRewardToken() {
        return rewardToken;
    }

    public void setRewardToken(double rewardToken) {
        this.rewardToken = rewardToken;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDepositMoney() {
        return depositMoney;
    }

    public void setDepositMoney(double depositMoney) {
        this.depositMoney = depositMoney;
    }

    public String getReferCode() {
        return referCode;
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }

    public long getReferCount() {
        return referCount;
    }

    public void setReferCount(long referCount) {
        this.referCount = referCount;
    }

    public String getReferStatus() {
        return referStatus;
    }

    public void setReferStatus(String referStatus) {
        this.referStatus = referStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
