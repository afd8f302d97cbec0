/*
 * Startup screen that turns off Firestore local persistence, deletes a leftover aviator.apk from
 * the app's external files folder, then reads the settings/aviator document straight from the
 * server. The settings are stored through Common.saveSetting before anything else uses them. A
 * false status shows a blocking dialog with no update button; a server version above the installed
 * version code shows the same dialog with an update button that opens DownloadUpdate; otherwise
 * checkLogin chooses the next screen and closes this one. A missing document or a failed read only
 * shows a retry toast and leaves the splash open.
 */
package com.cydator.aviator;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Source;
import com.cydator.aviator.api.ApiKey;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.model.SettingModel;

import java.io.File;
import java.util.Objects;

public class SplashScreen extends AppCompatActivity {

    /**
     * Created when the activity object is built, before onCreate, and used for both the settings
     * change and the settings read.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    LinearLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();

        try {
            // Settings are only replaced while persistence is on. Firestore throws if settings
            // change after the instance has been used, and the catch absorbs that, so startup goes
            // on with whatever settings are already active.
            if (db.getFirestoreSettings().isPersistenceEnabled()) {
                db.setFirestoreSettings(firestoreSettings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remove a previously downloaded update package
        try {
            // getExternalFilesDir can return null when storage is unavailable; requireNonNull
            // turns that into an exception, which skips the cleanup without stopping startup.
            String destPath = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
            File apkFile = new File(destPath + "/aviator.apk");
            if (apkFile.exists()) {
                apkFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiKey.saveLink(this, "");

        try {
            // Source.SERVER skips the local cache, so an offline device lands in the failure
            // listener rather than reading stale settings.
            db.collection("settings")
                    .document("aviator")
                    .get(Source.SERVER)
                    .addOnSuccessListener(documentSnapshot -> {
                        // A splash screen left before the answer came shows and starts nothing.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (documentSnapshot.exists()) {
                            SettingModel settingModel = documentSnapshot.toObject(SettingModel.class);

                            Common.saveSetting(SplashScreen.this, settingModel);

                            try {
                                // Any exception in this decision, such as a null settings object,
                                // closes the activity after the same empty-string saveLink call
                                // made earlier.
                                if (settingModel.isStatus()) {

                                    // Example: installed version code 5 with server version 6
                                    // shows the update dialog; an installed code of 6 or more goes
                                    // to checkLogin.
                                    if (getVersionCode() < settingModel.getVersion()) {
                                        popupDisplay(false, settingModel);
                                    } else {
                                        checkLogin();
                                    }

                                } else {
                                    popupDisplay(true, settingModel);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ApiKey.saveLink(this, "");
                                SplashScreen.this.finish();
                            }

                        } else {
                            Toast.makeText(SplashScreen.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(SplashScreen.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            ApiKey.saveLink(this, "");
            SplashScreen.this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Picks the next screen. No signed-in user opens Login. A signed-in user while
     * Common.mustSetPassword is set is signed out and no screen is started. In every case the
     * splash finishes, so that last case closes it with nothing opened.
     */
    private void checkLogin() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            startActivity(new Intent(SplashScreen.this, Login.class));
        } else {
            if (Common.mustSetPassword) {
                FirebaseAuth.getInstance().signOut();
            } else {
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
            }
        }
        SplashScreen.this.finish();
    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version then leads to the
     * update dialog.
     */
    public int getVersionCode() {
        int v = 0;
        try {
            v = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }

    /**
     * The dialog cannot be cancelled, so only the cancel icon closes it, and that also finishes
     * the splash. The update button opens DownloadUpdate but leaves both the dialog and the splash
     * in place.
     */
    public void popupDisplay(boolean hideUpdate, SettingModel settingModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pause_dailog, null);
        builder.setView(popupView);

        TextView title = popupView.findViewById(R.id.title);
        TextView message = popupView.findViewById(R.id.message);
        ImageView cancel = popupView.findViewById(R.id.cancel);
        LinearLayout update = popupView.findViewById(R.id.update);

        if (hideUpdate) {
            update.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.VISIBLE);
        }

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a screen 1080 px wide gives a popup 864 px wide.
        int popupWidth = (int) (screenWidth * 0.8);
        cancel.setOnClickListener(view -> {
            dialog.dismiss();
            SplashScreen.this.finish();
        });

        update.setOnClickListener(view -> {
            startActivity(new Intent(SplashScreen.this, DownloadUpdate.class));
        });

        title.setText(settingModel.getTitle());
        message.setText(settingModel.getMessage());


        dialog.show();
        // Applied after show(), because the window sizing done during show() would replace values
        // set earlier.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

    }
}
