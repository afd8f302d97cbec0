/*
 * Holds a title, a subtitle and a sort number; the title and subtitle are read back through
 * getters.
 */
package com.cydator.aviator.refer.helper;

public class ReferRuleModel {
    private String title, subTitle;
    private long sort;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
