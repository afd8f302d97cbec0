/*
 * Activity that sets or resets the account password; in normal mode it also takes a display name
 * and an optional referral code. The mode comes from a shared static flag in Common, read once at
 * creation. On click, the input is checked locally, then sent with the device id and stored phone
 * number to a callable function. A "done" status clears the must-set-password flag and moves to
 * the main activity; any other status shows the message the server returned.
 */
package com.cydator.aviator;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.common.Common;

import java.util.HashMap;
import java.util.Map;

public class ProfileUpdate extends AppCompatActivity {

    EditText profileName;
    LinearLayout nameSection;

    LinearLayout updateProfile;
    TextView updateProfileTitle;
    EditText password;
    EditText confirmPassword;
    EditText referCode;
    private FirebaseFunctions mFunctions;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window draw behind the system bars.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_profile_update);

        progressDialog = Common.progress(this);

        profileName = findViewById(R.id.profile_name);
        nameSection = findViewById(R.id.name_section);
        updateProfile = findViewById(R.id.update_profile);
        updateProfileTitle = findViewById(R.id.update_profile_title);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);
        referCode = findViewById(R.id.refer_code);
        mFunctions = FirebaseFunctions.getInstance("asia-south1");


        // In reset mode only the password is asked for
        if (Common.resetPassword) {
            updateProfileTitle.setText("Reset your password");
            nameSection.setVisibility(View.GONE);
        } else {
            updateProfileTitle.setText("Update your information");
            nameSection.setVisibility(View.VISIBLE);
        }

        // On updateProfile clicked
        updateProfile.setOnClickListener(view -> {
            // The dialog is shown before validation, so each early return below dismisses it
            // first; otherwise it would stay on screen.
            progressDialog.show();

            // An exact comparison with no trimming, so "abc123" and "abc123 " count as a mismatch.
            if (password.getText().toString().equals(confirmPassword.getText().toString())) {
                // Check the length of the password
                if (password.getText().toString().length() < 6) {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Password requires 6 characters minimum.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String userName;

                if (Common.resetPassword) {
                    // In reset mode the name field is hidden, and this fixed placeholder is sent
                    // in its place.
                    userName = "msl_not_set";
                } else {
                    // Only a fully empty field is rejected; a name of spaces alone passes.
                    if (profileName.getText().toString().equals("")) {
                        progressDialog.dismiss();
                        Toast.makeText(this, "Enter your name.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        userName = profileName.getText().toString();
                    }
                }

                // The referral code is sent exactly as typed and may be empty.
                updateData(
                        password.getText().toString(),
                        userName,
                        referCode.getText().toString()
                ).
                        addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                            @Override
                            public void onComplete(@NonNull Task<Map<String, Object>> task) {
                                // Skips dismissing when the activity is already finishing, so a
                                // late result does not touch a window that is going away.
                                if (progressDialog != null && !isFinishing()) {
                                    progressDialog.dismiss();
                                }

                                // A failed task stops here, and the failure listener below shows
                                // its message; both listeners run on failure.
                                if (!task.isSuccessful()) {
                                    return;
                                }

                                Map<String, Object> result = task.getResult();

                                String status = (String) result.get("status");
                                String errorMessage = (String) result.get("errorMessage");

                                // Only the exact status "done" counts as success.
                                if (status.equals("done")) {
                                    // The shared flag is cleared before leaving, and finish
                                    // removes this screen, so Back from the main activity does not
                                    // return here.
                                    Common.mustSetPassword = false;
                                    startActivity(new Intent(ProfileUpdate.this, MainActivity.class));
                                    ProfileUpdate.this.finish();
                                } else {
                                    Toast.makeText(ProfileUpdate.this, errorMessage, Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ProfileUpdate.this, "" + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        });


            } else {
                progressDialog.dismiss();
                Toast.makeText(this, "Password not match.", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * @param userPassword user password
     * @param userName     user name
     * @param code         refer code
     * @return data
     */
    @SuppressLint("HardwareIds")
    private Task<Map<String, Object>> updateData(String userPassword, String userName, String code) {
        // ANDROID_ID is read as the device identifier; the lint suppression covers reading this
        // hardware id. Common.phone must already be set elsewhere before this call.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, Object> data = new HashMap<>();
        data.put("deviceId", androidId);
        data.put("phone", Common.phone);
        data.put("userPassword", userPassword);
        data.put("userName", userName);
        data.put("code", code);
        // If the call fails, getResult throws inside continueWith, so the returned task fails and
        // its exception reaches the caller's listeners.
        return mFunctions.getHttpsCallable("avAccountPasswordUpdate")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }
}
