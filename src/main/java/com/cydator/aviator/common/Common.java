/*
 * Passes values between screens through static fields and wraps the private aviator preferences
 * file for settings, this install's login id and the refer link. The static fields last only as
 * long as the process, while preference values survive restarts. Settings are stored as Gson JSON
 * under one key, so SettingModel's fields define the stored shape.
 */
package com.cydator.aviator.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydator.aviator.R;
import com.cydator.aviator.model.SettingModel;
import com.cydator.aviator.withdraw.savedNumber.SavedNumberModel;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * State shared between screens, and the values kept in this install's preferences.
 */
public class Common {
    /**
     * Process-wide values that one screen sets and a later one reads. They start as false, empty
     * text or null.
     */
    public static boolean mustSetPassword = false;
    public static boolean resetPassword = false;
    public static String phone = "";
    public static String withdrawAmount = "";
    public static SavedNumberModel savedNumber;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("aviator", Context.MODE_PRIVATE);
    }

    /**
     * The app's wait dialog. It is not cancelable, so it stays until the caller dismisses it.
     */
    public static ProgressDialog progress(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static void saveSetting(Context context, SettingModel settingModel) {
        preferences(context).edit().putString("setting", new Gson().toJson(settingModel)).apply();
    }

    /**
     * The settings last saved, or a default SettingModel before any are saved.
     */
    public static SettingModel currentSetting(Context context) {
        String json = preferences(context).getString("setting", null);
        // A new Gson reads back what saveSetting wrote, so a field missing from older JSON keeps
        // the default that SettingModel's no-argument constructor gives it.
        return json == null ? new SettingModel() : new Gson().fromJson(json, SettingModel.class);
    }

    /**
     * This install's login id, made once and kept.
     */
    public static String getCurrentLoginId(Context context) {
        String loginId = preferences(context).getString("login_id", null);
        if (loginId == null) {
            // The first call generates a random UUID and saves it; later calls return the same
            // value until the app's data is cleared.
            loginId = UUID.randomUUID().toString();
            preferences(context).edit().putString("login_id", loginId).apply();
        }
        return loginId;
    }

    public static String getReferLink(Context context) {
        return preferences(context).getString("refer_link", "not_set");
    }

    public static void setReferLink(Context context, String referLink) {
        preferences(context).edit().putString("refer_link", referLink).apply();
    }

    /**
     * The row icon for a transaction's method: the bKash and Nagad logos for their methods, the
     * app's logo for the rest.
     */
    public static String getTransActionUrl(String method) {
        int icon = R.drawable.avaitor_logo;
        // The method is matched by prefix, so any method text starting with bkash or nagad gets
        // that logo, and null falls through to the app logo.
        if (method != null && method.startsWith("bkash")) {
            icon = R.drawable.bkash_logo;
        } else if (method != null && method.startsWith("nagad")) {
            icon = R.drawable.nagad_only_logo;
        }
        // Builds an android.resource URI from the package name and the drawable's integer id.
        return "android.resource://com.cydator.aviator/" + icon;
    }
}
