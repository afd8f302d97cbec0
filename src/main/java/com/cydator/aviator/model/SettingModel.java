/*
 * Holds app-wide settings: display text, a domain, the latest version number, name and update
 * details, a status flag, a minimum deposit, and toggles for telegram, nagad and bkash. It offers
 * a no-argument constructor plus getter and setter pairs, the bean shape that reflection-based
 * mappers can create and fill. A full constructor sets every field at once.
 */
package com.cydator.aviator.model;

public class SettingModel {
    private String title,message,domain,versionName,updateLink,updateDate, updateMessage;
    private long version,minimumDeposit;
    /**
     * All four flags default to true, so an object built without arguments and never filled
     * reports every feature as on.
     */
    private boolean status = true, telegramActive = true, nagad = true, bkash = true;

    public SettingModel() {
        // The title is marked "no" on purpose. The other strings stay null and both longs stay 0.
        title = "no";
    }

    /**
     * The parameter order differs from the field declarations (version comes after domain, and
     * status before minimumDeposit), so positional calls must follow this signature exactly.
     */
    public SettingModel(String title, String message,String domain,long version, String versionName, String updateLink, String updateDate,String updateMessage,boolean status,long minimumDeposit,boolean telegramActive, boolean nagad, boolean bkash) {
        this.title = title;
        this.message = message;
        this.domain = domain;
        this.version = version;
        this.versionName = versionName;
        this.updateLink = updateLink;
        this.updateDate = updateDate;
        this.updateMessage = updateMessage;
        this.status = status;
        this.minimumDeposit = minimumDeposit;
        this.telegramActive = telegramActive;
        this.nagad = nagad;
        this.bkash = bkash;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * The boolean getters use the "is" prefix, so the bean property names are nagad, bkash, status
     * and telegramActive.
     */
    public boolean isNagad() {
        return nagad;
    }

    public void setNagad(boolean nagad) {
        this.nagad = nagad;
    }

    public boolean isBkash() {
        return bkash;
    }

    public void setBkash(boolean bkash) {
        this.bkash = bkash;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    public void setUpdateLink(String updateLink) {
        this.updateLink = updateLink;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Stored as a long, so the minimum deposit holds only whole numbers. It defaults to 0 when
     * unset.
     */
    public long getMinimumDeposit() {
        return minimumDeposit;
    }

    public void setMinimumDeposit(long minimumDeposit) {
        this.minimumDeposit = minimumDeposit;
    }

    public boolean isTelegramActive() {
        return telegramActive;
    }

    public void setTelegramActive(boolean telegramActive) {
        this.telegramActive = telegramActive;
    }
}
