/*
 * Entry screen of a withdrawal. It loads the winning balance and the payout methods to offer from
 * the avAccountInfo callable, and takes the amount the user types. Both method rows start hidden
 * and appear only when the reply flags them. Tapping a row runs validateWithdraw, which stores the
 * amount in Common.withdrawAmount before the matching number-selection screen opens. profileInfo
 * runs from onStart, so the balance and rows refresh whenever the screen comes back into view, and
 * the static withdrawActivity handle lets WithdrawDone close it.
 */
package com.cydator.aviator.withdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.model.UserModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Withdraw extends AppCompatActivity {
    private FirebaseFunctions mFunctions;
    private Toolbar toolbar;
    private LinearLayout withdrawHistory;
    UserModel acData;
    private TextView winningMoney;
    private EditText amount;
    ProgressDialog progress;
    /**
     * Refers to the running instance so WithdrawDone can finish it; it is assigned in onCreate and
     * read only while non-null.
     */
    public static Activity withdrawActivity;
    RelativeLayout bkashMethod;
    RelativeLayout nagadMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        withdrawActivity = this;
        progress = Common.progress(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //---> Inisiation <---//
        nagadMethod = findViewById(R.id.nagad_payment_method);
        bkashMethod = findViewById(R.id.bkash_cashout_method);
        // Both rows stay hidden until the reply in profileInfo enables them, so a failed or slow
        // call leaves no method to tap.
        bkashMethod.setVisibility(View.GONE);
        nagadMethod.setVisibility(View.GONE);
        withdrawHistory = findViewById(R.id.withdraw_history);
        winningMoney = findViewById(R.id.winning_money);
        amount = findViewById(R.id.amount);

        withdrawHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Withdraw.this, WithdrawHistory.class));
            }
        });

        bkashMethod.setOnClickListener(view -> {
            // The amount is trimmed before validation, so spaces around it do not fail the digit
            // pattern.
            if (validateWithdraw(amount.getText().toString().trim())) {
                startActivity(new Intent(this, SelectBkashWithdrawNumber.class));
            }
        });

        nagadMethod.setOnClickListener(view -> {
            if (validateWithdraw(amount.getText().toString().trim())) {
                startActivity(new Intent(this, SelectNagadWithdrawNumber.class));
            }
        });
    }
    /**
     * Empty or non-numeric input and amounts below 300 are rejected with a dialog. A passing amount
     * is stored in Common.withdrawAmount as typed (already trimmed) for the next screen. A value
     * beyond int range such as "5000000000" is read as a long.
     */
    private boolean validateWithdraw(String amount) {
        // The pattern allows only 1 to 18 digits, so Long.parseLong below cannot overflow or
        // throw, since 999999999999999999 is below Long.MAX_VALUE. Signs, spaces and decimals fail
        // here; for example, "12.5" is reported as an invalid amount.
        if (!amount.matches("\\d{1,18}")) {
            showMessage("Invalid Amount", "Please enter amount to withdraw");
            return false;
        } else if(Long.parseLong(amount)<300){
            showMessage("Minimum Withdraw", "Minimum withdraw limit is 300");
            return false;
        } else {
            // An amount with leading zeros, such as "0300", passes as 300 but is stored as typed.
            Common.withdrawAmount = amount;
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only after creation, so returning from a withdrawal screen
        // reloads the balance and method flags.
        profileInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (withdrawActivity == this) {
            withdrawActivity = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void profileInfo() {
        if (!isFinishing() && progress != null) {
            progress.show();
        }

        getProfileInfo().addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // The progress dialog is dismissed before any parsing. A cast or unboxing failure,
                // such as a missing bkash or nagad flag becoming a null boolean, is caught and
                // printed. Views set before that point keep their changes, and the rest stay as
                // they were.
                try {
                    if(!isFinishing()){
                        progress.dismiss();
                    }
                    String winningAmount = (String) result.get("winningAmount");
                    boolean showBkash = (boolean) result.get("bkash");
                    boolean showNagad = (boolean) result.get("nagad");
                    // Flags only ever switch rows on, so a later reply with false does not hide a
                    // row already shown in this instance.
                    if(showNagad){
                        nagadMethod.setVisibility(View.VISIBLE);
                    }
                    if(showBkash){
                        bkashMethod.setVisibility(View.VISIBLE);
                    }
                    winningMoney.setText(winningAmount);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if(!isFinishing()){
                    progress.dismiss();
                }
                // The exception's own message is shown, with a space in front of it.
                Toast.makeText(Withdraw.this, " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests type "all" from the avAccountInfo callable. A failed call makes getResult() throw
     * inside continueWith, so the failure listener in profileInfo runs.
     */
    private Task<Map<String, Object>> getProfileInfo() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("type", "all");

        return mFunctions.getHttpsCallable("avAccountInfo").call(data).continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
            @Override
            public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                return (Map<String, Object>) task.getResult().getData();
            }
        });
    }

    /**
     * Same dialog as in SelectNagadWithdrawNumber: withdraw_time_popup with a title and message,
     * closed only by its cancel card, at 80% of the screen width.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.withdraw_time_popup, null);
        builder.setView(dialogView);
        CardView backToWallet = dialogView.findViewById(R.id.cancel);
        TextView messageTitle = dialogView.findViewById(R.id.title);
        TextView messageTxt = dialogView.findViewById(R.id.message);
        messageTxt.setText(message);
        messageTitle.setText(title);
        final AlertDialog alertDialog = builder.create();
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        backToWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
