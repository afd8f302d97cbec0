/*
 * Stores a link under api_link in the aviator preferences file that Common also uses.
 */
package com.cydator.aviator.api;

import android.content.Context;

public class ApiKey {

    public static void saveLink(Context context, String link) {
        context.getSharedPreferences("aviator", Context.MODE_PRIVATE).edit().putString("api_link", link).apply();
    }
}
