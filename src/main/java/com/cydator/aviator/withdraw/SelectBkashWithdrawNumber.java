/*
 * Collects a bKash number and submits it with Common.withdrawAmount to the "avWithdrawSubmitNew"
 * callable function. The statusCode in the reply picks the next step. On success the number is
 * saved in Common.savedNumber and the server's figures and ids go to WithdrawProcess. Other codes
 * open DownloadUpdate, show a countdown dialog, or show a title/message dialog. A progress dialog
 * covers the call and is dismissed in both result listeners.
 */
package com.cydator.aviator.withdraw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cydator.aviator.DownloadUpdate;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.withdraw.savedNumber.SavedNumberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectBkashWithdrawNumber extends AppCompatActivity {
    /**
     * Cleared in onDestroy only when it still points at this instance, so an older screen being
     * destroyed does not wipe a newer one's reference.
     */
    public static SelectBkashWithdrawNumber selectBkashWithdrawNumber;
    ProgressDialog progressDialog;
    private FirebaseFunctions mFunctions;
    ArrayList<SavedNumberModel> savedNumberList = new ArrayList<>();

    LinearLayout withdrawRequest;
    private EditText number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bkash_withdraw_number);
        // Holds the most recently created instance of this screen until it is destroyed.
        selectBkashWithdrawNumber = this;
        progressDialog = Common.progress(this);
        // The Functions client is bound to the asia-south1 region, so the callable is called in
        // that region.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        withdrawRequest = findViewById(R.id.withdraw_request);
        number = findViewById(R.id.number);

        withdrawRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNumber returns either "error" or the normalised number to send.
                String response = SelectBkashWithdrawNumber.checkNumber(number.getText().toString());

                if(response.equals("error")){
                    Toast.makeText(SelectBkashWithdrawNumber.this,"Please enter valid number.",Toast.LENGTH_SHORT).show();
                }else if (Common.withdrawAmount.equals("")){
                    Toast.makeText(SelectBkashWithdrawNumber.this,"Please enter your amount.",Toast.LENGTH_SHORT).show();
                }else {

                    progressDialog.show();

                    // The number is normalised again here. A 10-digit entry beginning with 1 is
                    // sent with a leading 0, making 11 digits.
                    withdrawSubmit(Common.withdrawAmount,SelectBkashWithdrawNumber.checkNumber(number.getText().toString()),"bkash").addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            // Dismissed only while the activity is not finishing, since dismissing
                            // a dialog whose window is gone can throw.
                            if(!SelectBkashWithdrawNumber.this.isFinishing()){
                                progressDialog.dismiss();
                            }

                            // Every value is cast to String, so the callable must return strings.
                            // statusCode must be present or the equals below throws.
                            String message = (String)result.get("message");
                            String title = (String)result.get("title");
                            String statusCode = (String)result.get("statusCode");

                            if(statusCode.equals("0000")){
                                // The number is read from the field again when the reply arrives,
                                // so it reflects the field's content at that moment.
                                Common.savedNumber = new SavedNumberModel("",SelectBkashWithdrawNumber.checkNumber(number.getText().toString()));

                                String charge = (String)result.get("charge");
                                String amount = (String)result.get("amount");
                                String total = (String)result.get("total");

                                String processId = (String)result.get("processId");
                                String taskId = (String)result.get("taskId");

                                // Passes the server-computed charge, amount and total rather than
                                // local values, plus the task and process ids from the reply.
                                Intent intent = new Intent(SelectBkashWithdrawNumber.this, WithdrawProcess.class);
                                intent.putExtra("transaction_charge",charge);
                                intent.putExtra("amount",amount);
                                intent.putExtra("total",total);
                                intent.putExtra("message",message);

                                intent.putExtra("task_id",taskId);
                                intent.putExtra("process_id",processId);

                                intent.putExtra("method","bkash");

                                startActivity(intent);

                            } else if(statusCode.equals("1000")){
                                // Opens DownloadUpdate on top without finishing this screen.
                                startActivity(new Intent(SelectBkashWithdrawNumber.this, DownloadUpdate.class));
                            } else if(statusCode.equals("99999")){
                                // popupDisplay parses this as a long of milliseconds, so it must
                                // be present and numeric.
                                String time = (String)result.get("time");
                                popupDisplay(time);
                            }
                            else {
                                // Any other code shows the server's own title and message.
                                showMessage(title,message);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if(!SelectBkashWithdrawNumber.this.isFinishing()){
                                progressDialog.dismiss();
                            }
                            Toast.makeText(SelectBkashWithdrawNumber.this,"Something wrong. Please try again.",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectBkashWithdrawNumber == this) {
            selectBkashWithdrawNumber = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling finish() after super closes the screen even if the back handling does not finish
        // it.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    private Task<Map<String, Object>> withdrawSubmit(String amount,String phoneNumber,String method) {
        Map<String, Object> map = new HashMap<>();
        map.put("amount",amount);
        map.put("number",phoneNumber);
        map.put("method",method);

        // task.getResult() rethrows a failed call, and a throw inside then fails the returned
        // task, so errors reach the caller's failure listener. The reply data is cast to a map
        // unchecked.
        return mFunctions.getHttpsCallable("avWithdrawSubmitNew")
                .call(map)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        return (Map<String, Object>) task.getResult().getData();

                    }
                });
    }

    public void showMessage(String title,String message){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.withdraw_time_popup, null);

        dialogBuilder.setView(dialogView);

        CardView btn = dialogView.findViewById(R.id.cancel);
        TextView messageTitle = dialogView.findViewById(R.id.title);
        TextView messageText = dialogView.findViewById(R.id.message);

        messageText.setText(message);
        messageTitle.setText(title);

        final AlertDialog alertDialog = dialogBuilder.create();

        // The dialog is 80% of screen width, e.g. 864 px on a 1080 px display.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.8);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Background and size are set after show(), once the dialog's window exists. The
        // transparent background leaves only the inflated layout visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void popupDisplay(String time){

        // time is in milliseconds, e.g. 90000 gives a 01:30 countdown.
        long millisInFuture = Long.parseLong(time);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.otp_limit_dailog, null);

        dialogBuilder.setView(dialogView);

        ImageView btn = dialogView.findViewById(R.id.cancel);

        TextView timeText = dialogView.findViewById(R.id.timer);

        CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {
                // For example, 125000 ms left gives minute 2 and second (125000 % 60000) / 1000 =
                // 5, shown as "02:05".
                long minute = millisUntilFinished/(1000 * 60);
                long second = (millisUntilFinished % (1000 * 60))/1000;
                String time = String.format("%02d:%02d", minute, second);
                timeText.setText(time);
            }
            public void onFinish() {

            }
        }.start();

        final AlertDialog alertDialog = dialogBuilder.create();

        // Not cancellable, so only the cancel image closes it, and that path also stops the timer.
        alertDialog.setCancelable(false);

        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.8);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped first so it no longer updates a dismissed view.
                countDownTimer.cancel();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // Returns the number as 11 digits starting with "0", or "error" if it is not valid
    public static String checkNumber(String inputNumber){
        // An 11-character input starting with "0" passes unchanged, and a 10-character input
        // starting with "1" gets "0" prepended. Anything else, including an empty string, returns
        // "error". Only length and first character are checked.
        if(inputNumber.length()>0){
            String firstDigit = inputNumber.charAt(0)+"";
            if(inputNumber.length()==11){
                if(firstDigit.equals("0")){
                    return inputNumber;
                }else {
                    return "error";
                }
            }else if (inputNumber.length()==10){
                if (firstDigit.equals("1")){
                    return "0"+inputNumber;
                }else {
                    return "error";
                }
            }else {
                return "error";
            }
        }else {
            return "error";
        }
    }
}
