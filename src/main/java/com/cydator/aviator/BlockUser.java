/*
 * Shows a fixed screen for a blocked account; it only inflates its layout and takes no input or
 * extras.
 */
package com.cydator.aviator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells the user that the account is blocked.
 */
public class BlockUser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
    }
}
