/*
 * Drives a phone-number login screen in which a backend callable decides whether the number gets
 * an SMS code, a password prompt or the BlockUser screen, and the activity swaps between its
 * phone, OTP and password sections to match. The requestKey returned by the first phone check is
 * stored in a field and sent with the later OTP and password checks, so that check has to run
 * first. A successful OTP or password check returns a custom token, which afterVerify exchanges
 * for a FirebaseAuth sign-in before profileUpdate opens either the profile screen or the main
 * screen and closes this one. Static flags in Common tell the next screen whether a password must
 * be set or reset. An SMS Retriever receiver can fill the four OTP boxes and submit them without
 * user input, and a rate-limit reply shows a countdown dialog instead of moving on.
 */
package com.cydator.aviator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.common.Common;

import java.util.HashMap;
import java.util.Map;

public class Login extends AppCompatActivity {

    ImageView opImage;
    TextView changeOp;
    TextView opType;
    CardView opSelectSection;
    private boolean isRegDevice = false;
    /**
     * Starts empty and is overwritten by each "init" phone check reply; checkOtpFunction and
     * checkPasswordFunction send it back so the backend can tie the step to that earlier check.
     */
    String requestKey = "";
    /**
     * Callable client bound to the region given in onCreate; the three check functions all go
     * through it.
     */
    private FirebaseFunctions mFunctions;
    FirebaseAuth mAuth;
    EditText phone;
    TextInputLayout password;
    LinearLayout btnNumberVerify;
    LinearLayout btnOtpVerify;
    LinearLayout btnPasswordLogin;
    LinearLayout phoneNumberSection;
    LinearLayout otpSection;
    LinearLayout passwordSection;

    TextView changeNumber;
    TextView forgotPassword;
    /**
     * One modal dialog shared by every backend step: shown before a call and dismissed in its
     * success or failure callback, guarded by isFinishing so a closing activity is not touched.
     */
    ProgressDialog progress;

    TextView txtLoginNumberPassSec;
    TextView txtLoginNumberOtpSec;
    /**
     * Registered in onCreate and unregistered in onDestroy; it hands an SMS code to the listener
     * set in onCreate.
     */
    private SmsBroadcast mySMSBroadcastReceiver;

    /**
     * Four single-digit boxes that together hold the code; getOtpFromBoxes reads them and
     * setOtpText writes them.
     */
    EditText otpBox1;
    EditText otpBox2;
    EditText otpBox3;
    EditText otpBox4;

    String referrerCode;
    LinearProgressIndicator linearProgressIndicator;
    TextView checkbox;

    /**
     * Holds the timer of the most recent limit dialog so that dialog's cancel icon can stop it.
     */
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The region string has to match the region where the avSignUp* callables are deployed, or
        // the calls fail.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        mAuth = FirebaseAuth.getInstance();
        // Common.progress builds the dialog, so it exists before any click handler can call show
        // on it.
        progress = Common.progress(Login.this);
        linearProgressIndicator = findViewById(R.id.login_progress);
        checkbox = findViewById(R.id.checkbox);
        phone = findViewById(R.id.phone_number);
        password=findViewById(R.id.password);
        btnNumberVerify = findViewById(R.id.get_otp);
        btnOtpVerify = findViewById(R.id.verify_otp);
        btnPasswordLogin = findViewById(R.id.password_login);
        phoneNumberSection = findViewById(R.id.phone_number_section);
        otpSection = findViewById(R.id.otp_section);
        passwordSection=findViewById(R.id.password_section);

        changeNumber =  findViewById(R.id.change_number);
        forgotPassword=findViewById(R.id.forgot_password);

        txtLoginNumberPassSec = findViewById(R.id.login_number_pass);
        txtLoginNumberOtpSec = findViewById(R.id.login_number_txt);

        opImage = findViewById(R.id.op_image);
        changeOp = findViewById(R.id.change_op);
        opType = findViewById(R.id.txt_type);
        opSelectSection = findViewById(R.id.op_section);
        // The operator card stays hidden for the whole lifetime of this screen; nothing later
        // makes it visible.
        opSelectSection.setVisibility(View.GONE);
        btnNumberVerify.setEnabled(true);
        otpBox1 = findViewById(R.id.otp_box_1);
        otpBox2 = findViewById(R.id.otp_box_2);
        otpBox3 = findViewById(R.id.otp_box_3);
        otpBox4 = findViewById(R.id.otp_box_4);

        SpannableString texts = new SpannableString("I have read and agree to the TERMS AND CONDITIONS");
        ForegroundColorSpan firstTextSpan = new ForegroundColorSpan(Color.argb(179, 255, 255, 255));
        // Alpha 179 of 255 makes the lead-in text roughly 70% opaque white, so the fully white
        // link text stands out.
        texts.setSpan(firstTextSpan, 0, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan secondTextSpan = new ForegroundColorSpan(Color.WHITE);
        // The clickable span covers 29 to the end, so only the capitalised words open the external
        // legal page in a browser via ACTION_VIEW.
        texts.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-legal.example/privacy.html"));
                widget.getContext().startActivity(intent);
            }
        }, 29, texts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texts.setSpan(secondTextSpan, 29, texts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkbox.setText(texts);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        checkbox.setMovementMethod(LinkMovementMethod.getInstance());

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returns to the phone entry step and clears the code and password boxes so stale input is
        // not sent with the next number.
        changeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeOtpEmpty();
                password.getEditText().setText("");
                phoneNumberSection.setVisibility(View.VISIBLE);
                otpSection.setVisibility(View.GONE);
                passwordSection.setVisibility(View.GONE);
            }
        });

        // Only an empty field is rejected here; phoneCheck does the format check and shows its own
        // toast for a malformed number.
        btnNumberVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phone.getText().toString().equals("")) {
                    hideKeyboard();
                    phoneCheck(phone.getText().toString());
                } else {
                    Toast.makeText(Login.this, "Enter phone number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The two Common flags are set before the request so that, once the OTP succeeds, the next
        // screen knows a password reset is in progress; a two-step bar (1 of 2) is shown.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress.show();
                Common.resetPassword = true;
                Common.mustSetPassword=true;
                try {
                    linearProgressIndicator.setMax(2);
                    linearProgressIndicator.setProgress(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // checkNumber runs twice with the same input and gives the same result; the
                // request is made only for a number in the accepted format.
                if (!checkNumber(phone.getText().toString()).equals("error")) {
                    requestForgotPassword(checkNumber(phone.getText().toString()));

                }
            }
        });

        // getOtpFromBoxes returns "" unless all four boxes give exactly four characters, so a
        // partly filled code takes the toast path.
        btnOtpVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOtpFromBoxes().equals("")) {
                    Toast.makeText(Login.this, "Please enter otp", Toast.LENGTH_SHORT).show();
                } else {
                    // Guards show() against a finishing activity, where showing a dialog can
                    // throw.
                    if(!isFinishing()){
                        progress.show();
                    }
                    otpCheck(checkNumber(phone.getText().toString()), getOtpFromBoxes());
                }
            }
        });

        // The phone number comes from the still-filled phone field, normalised by checkNumber;
        // checkPasswordFunction does not send it and relies on requestKey instead.
        btnPasswordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(password.getEditText().getText().toString().equals("")){
                    Toast.makeText(Login.this,"Please enter password",Toast.LENGTH_SHORT).show();
                }else {
                    progress.show();
                    verifyUserPassword(checkNumber(phone.getText().toString()),password.getEditText().getText().toString());
                }


            }
        });

        // The retriever is started and the receiver set up inside one try, so a failure in either
        // step is logged and the screen keeps working with manual code entry.
        try{
            startSMSRetrieverClient();
            mySMSBroadcastReceiver = new SmsBroadcast();
            IntentFilter intentFilterSMS = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            // RECEIVER_EXPORTED is only passed on the SDK levels that have this registerReceiver
            // overload; on lower levels this block registers nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Exported: the SMS Retriever broadcast comes from Play services, outside this app.
                registerReceiver(mySMSBroadcastReceiver, intentFilterSMS, Context.RECEIVER_EXPORTED);
            }
            // On a received code the boxes are filled and submitted at once, with the same
            // normalised number the manual verify button would use.
            mySMSBroadcastReceiver.init(new SmsBroadcast.OTPReceiveListener() {
                @Override
                public void onOTPReceived(String otp) {
                    try {
                        setOtpText(otp);
                        if(!isFinishing() && progress != null){
                            progress.show();
                        }
                        // phone is normally non-null after onCreate; the fallback passes "" to
                        // checkNumber, which returns "error", so no request is made.
                        String phoneNumber;
                        if(phone != null){
                            phoneNumber = checkNumber(phone.getText().toString());
                        }else{
                            phoneNumber = checkNumber("");
                        }
                        // A malformed number skips otpCheck, but the progress dialog shown above
                        // stays open in that case.
                        if(!"error".equals(phoneNumber)){
                            otpCheck(phoneNumber,getOtpFromBoxes());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onOTPTimeOut() {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }


        // Each watcher moves focus to the next box once its box holds one character, so typing
        // four digits walks through all four boxes; the last box has no watcher and keeps focus.
        otpBox1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both onTextChanged and afterTextChanged request the same focus; asking twice for
                // the same box has no further effect.
                if (s.length() == 1) {
                    otpBox2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() ==1) {
                    otpBox2.requestFocus();
                }
            }
        });
        otpBox2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    otpBox3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() ==1) {
                    otpBox3.requestFocus();
                }
            }
        });
        otpBox3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    otpBox4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() ==1) {
                    otpBox4.requestFocus();
                }
            }
        });
        // Backspace in an empty box moves focus to the previous box and consumes the key; in a
        // non-empty box it returns false so the default delete runs. The first box has no key
        // listener because nothing precedes it.
        otpBox4.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_DEL) {
                if(otpBox4.getText().length() == 0) {
                    otpBox3.requestFocus();
                    return true;
                }
            }else {
                // Any key other than delete is not handled here and goes to the EditText as usual.
                return false;
            }

            return false;
        });
        otpBox3.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_DEL) {
                if(otpBox3.getText().length() == 0) {
                    otpBox2.requestFocus();
                    return true;
                }
            }else {
                return false;
            }

            return false;
        });
        otpBox2.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_DEL) {
                if(otpBox2.getText().length() == 0) {
                    otpBox1.requestFocus();
                    return true;
                }
            }else {
                return false;
            }

            return false;
        });

    }

    /**
     * Requires a code of at least four characters, since charAt(3) throws on a shorter one; extra
     * characters are ignored. Each setText also triggers the box watchers, which move focus
     * forward.
     */
    public void setOtpText(String otp){
        otpBox1.setText(String.valueOf(otp.charAt(0)));
        otpBox2.setText(String.valueOf(otp.charAt(1)));
        otpBox3.setText(String.valueOf(otp.charAt(2)));
        otpBox4.setText(String.valueOf(otp.charAt(3)));
    }

    /**
     * Clearing all four boxes makes the next getOtpFromBoxes call return "" until a full code is
     * typed again.
     */
    public void makeOtpEmpty(){
        otpBox1.setText("");
        otpBox2.setText("");
        otpBox3.setText("");
        otpBox4.setText("");
    }
    /**
     * Each box is trimmed before joining. For example "1", "2", "", "4" join to "124", length 3,
     * so "" is returned; only a four-character result is passed on.
     */
    public String getOtpFromBoxes() {
        String box1 = otpBox1.getText().toString().trim();
        String box2 = otpBox2.getText().toString().trim();
        String box3 = otpBox3.getText().toString().trim();
        String box4 = otpBox4.getText().toString().trim();
        String otp = box1+box2+box3+box4;

        if (otp.length() != 4) {
           return "";
        }
        return otp;
    }

    /**
     * The raw number is passed to checkStateFunction, which runs checkNumber again itself; the
     * dialog is shown first and every path below dismisses it.
     */
    private void phoneCheck(String phoneNumber) {
        progress.show();
        if (!checkNumber(phoneNumber).equals("error")) {

            try{
                checkStateFunction(phoneNumber, "init")
                        .addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                            @Override
                            public void onSuccess(Map<String, Object> stringObjectMap) {
                                if (progress != null && !isFinishing()) {
                                    progress.dismiss();
                                }
                                String status = (String) stringObjectMap.get("status");

                                String type = (String) stringObjectMap.get("type");

                                String errorMessage = (String) stringObjectMap.get("errorMessage");

                                // requestKey is replaced even if the reply does not contain one,
                                // which sets it to null for the following OTP or password call.
                                requestKey = (String) stringObjectMap.get("requestKey");

                                // "done" selects a step from type; any other status is treated as
                                // a rate limit and its time value drives the countdown dialog.
                                if (status.equals("done")) {
                                    switch (type) {
                                        case "otp":
                                            try {
                                                // A three-step bar at step 2 is used for new
                                                // numbers, while the password branch below uses a
                                                // two-step bar at step 1.
                                                linearProgressIndicator.setMax(3);
                                                linearProgressIndicator.setProgress(2);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            otpSection.setVisibility(View.VISIBLE);
                                            phoneNumberSection.setVisibility(View.GONE);
                                            passwordSection.setVisibility(View.GONE);
                                            txtLoginNumberOtpSec.setText(getResources().getString(R.string.sms_sent_to) + checkNumber(phoneNumber));

                                            break;
                                        // "old" means the number already has an account, so the
                                        // password section is shown instead of the OTP section.
                                        case "old":
                                            linearProgressIndicator.setMax(2);
                                            linearProgressIndicator.setProgress(1);
                                            txtLoginNumberPassSec.setText(getResources().getString(R.string.sub_account) + checkNumber(phoneNumber));

                                            otpSection.setVisibility(View.GONE);
                                            phoneNumberSection.setVisibility(View.GONE);
                                            passwordSection.setVisibility(View.VISIBLE);

                                            break;
                                        // A blocked number opens BlockUser on top of this
                                        // activity; the login screen is not finished.
                                        case "block":
                                            Intent intent = new Intent(Login.this, BlockUser.class);
                                            startActivity(intent);
                                            break;
                                        // Any other type shows the server's errorMessage and
                                        // leaves the current section in place.
                                        default:
                                            Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                } else {
                                    // time is a millisecond count in string form; popupDisplay
                                    // parses it with Long.parseLong.
                                    String time = (String) stringObjectMap.get("time");
                                    popupDisplay(time);
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (progress != null && !isFinishing()) {
                                    progress.dismiss();
                                }
                            }
                        });
            }catch (Exception e){
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }

        }else{
            progress.dismiss();
            Toast.makeText(Login.this,"Enter valid number.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends only the password and the stored requestKey; phoneNumber is used here only for the
     * label text in the new_device branch.
     */
    public void verifyUserPassword(String phoneNumber, String password) {

        checkPasswordFunction( password).addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {

                String status = (String) result.get("status");

                String type = (String) result.get("type");

                String jwt = (String) result.get("hashKey");

                String errorMessage = (String) result.get("errorMessage");

                // "done" leads either to a device check by OTP or to sign-in; "error_time" shows
                // the limit dialog; any other status shows errorMessage.
                if (status.equals("done")) {

                    // On a device the backend does not recognise, a correct password still needs
                    // an SMS code, so the OTP section opens and the later OTP reply carries reason
                    // "new_device".
                    if (type.equals("new_device")) {
                        if (progress != null && !isFinishing()) {
                            progress.dismiss();
                        }
                        otpSection.setVisibility(View.VISIBLE);
                        phoneNumberSection.setVisibility(View.GONE);
                        passwordSection.setVisibility(View.GONE);
                        txtLoginNumberOtpSec.setText(getResources().getString(R.string.sms_sent_to) + checkNumber(phoneNumber));
                        try {
                            linearProgressIndicator.setMax(3);
                            linearProgressIndicator.setProgress(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("verified")) {
                        try {
                            afterVerify(jwt, false);
                        } catch (Exception e) {
                            if (progress != null && !isFinishing()) {
                                progress.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                } else if(status.equals("error_time")) {
                    if (progress != null && !isFinishing()) {
                        progress.dismiss();
                    }
                    String time = (String) result.get("time");
                    popupDisplay(time);
                }
                else {
                    if (progress != null && !isFinishing()) {
                        progress.dismiss();
                    }
                    Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (progress != null && !isFinishing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Uses the "forgot" method of the same phone check callable; on "done" the OTP section opens,
     * and the later OTP reply is expected to carry reason "forgot_pass".
     */
    public void requestForgotPassword(String phoneNumber) {
        checkStateFunction(phoneNumber, "forgot").addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
            @Override
            public void onComplete(Task<Map<String, Object>> task) {
                if (progress != null && !isFinishing()) {
                    progress.dismiss();
                }
                // A failed call only closes the dialog; no message is shown to the user.
                if (!task.isSuccessful()) {
                    return;
                }

                Map<String, Object> result = task.getResult();
                String status = (String) result.get("status");
                String errorMessage = (String) result.get("errorMessage");
                // Any status other than "done" is read as a rate limit and goes to popupDisplay
                // with the reply's time.
                if (status.equals("done")) {
                    otpSection.setVisibility(View.VISIBLE);
                    phoneNumberSection.setVisibility(View.GONE);
                    passwordSection.setVisibility(View.GONE);
                    txtLoginNumberOtpSec.setText(getResources().getString(R.string.sms_sent_to) + checkNumber(phoneNumber));

                } else {
                    String time = (String) result.get("time");
                    popupDisplay(time);
                }
            }
        });
    }

    /**
     * The outer try catches only exceptions thrown while building or starting the call; network
     * and backend errors reach the failure listener instead.
     */
    public void otpCheck(String phoneNumber, String otp) {
        try{
            checkOtpFunction(phoneNumber, otp).addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    String status = (String) result.get("status");
                    String reason = (String) result.get("reason");
                    String jwt = (String) result.get("hashKey");
                    String errorMessage = (String) result.get("errorMessage");
                    // reason sets the Common flags read by the next screen: "new" and
                    // "forgot_pass" both go to the profile screen with mustSetPassword set, and
                    // differ only in resetPassword. "new_device" goes straight to the main screen.
                    if (status.equals("done")) {
                        boolean isProfileUpdate = true;
                        // A reason outside the three cases keeps the default true and leaves the
                        // Common flags as they were.
                        switch (reason) {
                            case "new":
                                isProfileUpdate = true;
                                Common.mustSetPassword = true;
                                Common.resetPassword = false;
                                break;
                            case "new_device":
                                isProfileUpdate = false;
                                break;
                            case "forgot_pass":
                                isProfileUpdate = true;
                                Common.mustSetPassword = true;
                                Common.resetPassword = true;
                                break;
                        }

                        // The progress dialog stays open here; afterVerify dismisses it once
                        // sign-in finishes.
                        afterVerify(jwt, isProfileUpdate);
                    } else {
                        if (!isFinishing() && progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (!isFinishing() && progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(Login.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception e){
            if (progress != null) {
                progress.dismiss();
            }
        }

    }

    /**
     * jwt is the hashKey from an OTP or password reply and is used as a FirebaseAuth custom token;
     * only after sign-in succeeds does the flow move to the next activity.
     */
    public void afterVerify(String jwt, boolean isProfileUpdate) {
        mAuth.signInWithCustomToken(jwt)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        if(!isFinishing()){
                            if(progress != null){
                                progress.dismiss();
                            }
                        }
                        // Common.phone receives the field's raw text, not the checkNumber form, so
                        // a 10-digit entry is stored without the leading 0.
                        Common.phone = phone.getText().toString();
                        profileUpdate(isProfileUpdate);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        try {
                            if(!isFinishing()){
                                if(progress != null){
                                    progress.dismiss();
                                }
                            }
                            Toast.makeText(Login.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Every call sends the ANDROID_ID as deviceId, the action ("init" or "forgot") and the
     * normalised phone, which is "error" for a malformed number.
     */
    private Task<Map<String, Object>> checkStateFunction(String phoneNumber, String action) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, Object> data = new HashMap<>();
        data.put("deviceId", deviceId);
        data.put("method", action);
        data.put("phone", checkNumber(phoneNumber));

        // continueWith turns the callable result into a plain map; getResult rethrows a failed
        // call's error, so the returned task fails and the caller's failure listeners run.
        return mFunctions.getHttpsCallable("avSignUpPhoneCheck")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // Unchecked cast: the backend is expected to return an object, and string
                        // fields are read from it by key.
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * phoneNumber is not added to the payload; the backend gets requestKey, the OTP and two device
     * identifiers.
     */
    private Task<Map<String, Object>> checkOtpFunction(String phoneNumber, String otp) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, Object> data = new HashMap<>();
        data.put("deviceId", deviceId);
        // Common.getCurrentLoginId supplies a loginToken in addition to the ANDROID_ID deviceId.
        data.put("loginToken", Common.getCurrentLoginId(this));
        data.put("requestKey", requestKey);
        data.put("otp", otp);

        return mFunctions.getHttpsCallable("avSignUpOtpCheck")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Sends the password with requestKey and deviceId, so phoneCheck must have set requestKey
     * first.
     */
    private Task<Map<String, Object>> checkPasswordFunction( String userPassword) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, Object> data = new HashMap<>();
        data.put("deviceId", deviceId);
        data.put("requestKey", requestKey);
        data.put("userPassword", userPassword);
        return mFunctions.getHttpsCallable("avSignUpPasswordCheck")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside taps and counts down the given
     * wait; a null or non-numeric time throws NumberFormatException before anything is shown.
     */
    public void popupDisplay(String time){

        long finishTimeMillis = Long.parseLong(time);
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        LayoutInflater factory = LayoutInflater.from(Login.this);
        final View view = factory.inflate(R.layout.otp_limit_dailog, null);
        builder.setView(view);
        ImageView cancel = view.findViewById(R.id.cancel);
        TextView timer = view.findViewById(R.id.timer);
        // The first tick fires right after start. The cancel icon stops the timer with the dialog.
        countDownTimer = new CountDownTimer(finishTimeMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For 125000 ms: 125000 /
                // 60000 = 2 minutes, (125000 % 60000) / 1000 = 5 seconds, shown as "02:05".
                long minutes = millisUntilFinished / 60000;
                long seconds = (millisUntilFinished % 60000) / 1000;
                String timeText = String.format("%02d:%02d", minutes, seconds);
                timer.setText(timeText);
            }

            @Override
            public void onFinish() {
            }
        }.start();
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        // The dialog width is 80% of the screen width, applied after show() together with a
        // transparent background so the inflated layout's own shape is what is seen.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int dialogWidth = (int) (screenWidth * 0.8);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled together with the dialog, so later ticks do not write to
                // a dismissed view; onFinish does nothing, so reaching zero leaves the dialog open
                // until this icon is tapped.
                countDownTimer.cancel();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // getWindow and setLayout are called after show(), once the window exists, so the size and
        // background apply.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when the SDK check in onCreate skipped registration; that case
        // is ignored.
        try{
            if(mySMSBroadcastReceiver != null){
                unregisterReceiver(mySMSBroadcastReceiver);
            }
        }catch (IllegalArgumentException e){

        }
    }

    /**
     * Finishes any running MainActivity stored in the static field, starts ProfileUpdate or
     * MainActivity, then finishes this activity so back does not return to the login screen.
     */
    private void profileUpdate(boolean isProfileUpdate) {
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.finish();
        }
        Intent intent;
        if (isProfileUpdate) {
            intent = new Intent(Login.this, ProfileUpdate.class);
        } else {
            intent = new Intent(Login.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Accepts an 11-character string beginning with "0" as it is, and a 10-character string
     * beginning with "1" with a "0" put in front. Every other input, including an empty string,
     * gives "error". Only the first character is checked, not whether the rest are digits.
     */
    public static String checkNumber(String phone) {
        String result = "error";
        if (!phone.isEmpty()) {
            String c = "" + phone.charAt(0);
            // An 11-character string that does not begin with "0" falls through and keeps the
            // starting value "error".
            if (phone.length() == 11) {
                if (c.equals("0")) {
                    result = phone;
                }
            } else if (phone.length() == 10) {
                if (c.equals("1")) {
                    result = "0" + phone;
                } else {
                    result = "error";
                }
            } else {
                result = "error";
            }
        }
        return result;
    }

    /**
     * Hides the soft keyboard before the phone check call so the dialog and the next section are
     * not covered.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // A new unattached View has a null window token, so in that case
            // hideSoftInputFromWindow has nothing to act on and leaves the keyboard as it is.
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts a one-shot SMS Retriever session; a matching SMS then arrives through the broadcast
     * that the receiver registered in onCreate listens for.
     */
    private void startSMSRetrieverClient() {
        // Get an instance of SmsRetrieverClient used to start listening for an SMS message
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // Matching SMS messages arrive via a broadcast with action SmsRetriever#SMS_RETRIEVED_ACTION.
        Task<Void> task = client.startSmsRetriever();

        // Neither listener acts on the result, so a retriever that fails to start only means the
        // code has to be typed by hand.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
            }
        });

        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                // Failed to start retriever
            }
        });
    }

}
