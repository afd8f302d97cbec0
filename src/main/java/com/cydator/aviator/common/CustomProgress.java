/*
 * A dialog showing the progress_bar layout that the back key cannot close, so the caller must
 * dismiss it.
 */
package com.cydator.aviator.common;

import android.app.Dialog;
import android.content.Context;

import com.cydator.aviator.R;

/**
 * A wait dialog with the app's own progress layout.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context);
        setContentView(R.layout.progress_bar);
        setCancelable(false);
    }
}
