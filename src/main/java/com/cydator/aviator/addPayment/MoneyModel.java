/*
 * A preset deposit amount and its bonus, held as text with getters only.
 */
package com.cydator.aviator.addPayment;

public class MoneyModel {
    private String money, bonusAmount;

    public String getMoney() {
        return money;
    }

    public String getBonusAmount() {
        return bonusAmount;
    }
}
