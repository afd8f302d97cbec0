/*
 * Pairs a name with a number. Both are set by the constructor and read back through getters, and
 * no method here changes them.
 */
package com.cydator.aviator.withdraw.savedNumber;

public class SavedNumberModel {
    private String name, number;

    public SavedNumberModel(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
