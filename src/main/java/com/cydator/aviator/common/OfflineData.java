/*
 * Keeps JSON strings by key in a separate offline_data preferences file, apart from the aviator
 * file. A key that was never saved reads as null, and saving again replaces the whole value.
 */
package com.cydator.aviator.common;

import android.content.Context;

/**
 * Lists kept on the device as JSON, so a screen can show them without asking the server again.
 */
public class OfflineData {
    public static final String REFER_LIST = "refer_list";

    public static String getJsonList(Context context, String key) {
        return context.getSharedPreferences("offline_data", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveJsonList(Context context, String key, String json) {
        context.getSharedPreferences("offline_data", Context.MODE_PRIVATE).edit().putString(key, json).apply();
    }
}
