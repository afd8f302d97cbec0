/*
 * Collects the mobile number for a withdrawal by the "nagad" method, sends it with the amount held
 * in Common.withdrawAmount, and routes on the server's reply. A tap on the withdraw_request view
 * normalises the number with checkNumber and calls withdrawSubmit. By the returned statusCode it
 * then opens WithdrawProcess with the returned figures, opens DownloadUpdate, shows a countdown
 * dialog through popupDisplay, or shows the returned title and message through showMessage. The
 * static instance handle lets WithdrawDone close this screen, so it is set in onCreate and cleared
 * in onDestroy.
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

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SelectNagadWithdrawNumber extends AppCompatActivity {
    /**
     * Static handle to the live instance, so WithdrawDone can finish this screen when the flow
     * ends. It is set in onCreate and cleared in onDestroy.
     */
    public static SelectNagadWithdrawNumber selectNagadWithdrawNumber;
    /**
     * Callable-functions client bound to the asia-south1 region; withdrawSubmit relies on it being
     * assigned in onCreate.
     */
    private FirebaseFunctions mFunctions;
    private EditText number;
    LinearLayout withdrawRequest;
    /**
     * Shared dialog from Common.progress, shown before the submit call and dismissed in both the
     * success and the failure listener.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_nagad_withdraw_number);
        selectNagadWithdrawNumber = this;
        progressDialog = Common.progress(this);
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //---> Initiation <---//
        number = findViewById(R.id.number);

        withdrawRequest = findViewById(R.id.withdraw_request);
        withdrawRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //---> Number Check <---//
                if (checkNumber(number.getText().toString()).equals("error")) {
                    Toast.makeText(SelectNagadWithdrawNumber.this, "Please enter valid number.", Toast.LENGTH_SHORT).show();
                    return;
                }

                //---> Amount Check <---//
                if (Common.withdrawAmount.equals("")) {
                    Toast.makeText(SelectNagadWithdrawNumber.this, "Please enter your amount.", Toast.LENGTH_SHORT).show();
                    return;
                }

                progressDialog.show();
                // The number is normalised again for the request, so a 10-digit entry such as
                // 1712345678 is sent as 01712345678.
                withdrawSubmit(
                        Common.withdrawAmount,
                        checkNumber(number.getText().toString()),
                        "nagad"
                ).addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // The dismiss is skipped while the activity is finishing, so a reply that
                        // arrives after the user has left does not touch the dialog of a closing
                        // window.
                        if(!isFinishing()){
                            progressDialog.dismiss();
                        }
                        String message = (String) result.get("message");
                        String title = (String) result.get("title");
                        String statusCode = (String) result.get("statusCode");
                        // Only status "0000" saves the number and moves on to WithdrawProcess.
                        // "1000" opens DownloadUpdate, and "99999" opens the countdown using the
                        // reply's time. Every other code, including an unrecognised one, shows the
                        // server's title and message.
                        if (statusCode.equals("0000")){
                            // The normalised number is stored in the shared Common.savedNumber,
                            // with an empty string as the first argument.
                            Common.savedNumber = new SavedNumberModel(
                                    "",
                                    checkNumber(number.getText().toString())
                            );
                            // Reply fields are cast to String and copied into the extras for
                            // WithdrawProcess; a missing key becomes a null extra.
                            String transactionCharge = (String)result.get("charge");
                            String totalAmount = (String)result.get("amount");
                            String total = (String)result.get("total");
                            String processId = (String)result.get("processId");
                            String taskId = (String)result.get("taskId");
                            Intent intent = new Intent(SelectNagadWithdrawNumber.this, WithdrawProcess.class);
                            intent.putExtra("transaction_charge", transactionCharge);
                            intent.putExtra("amount", totalAmount);
                            intent.putExtra("total", total);
                            intent.putExtra("message", message);
                            intent.putExtra("task_id", taskId);
                            intent.putExtra("process_id", processId);
                            intent.putExtra("method", "nagad");
                            startActivity(intent);
                        } else if (statusCode.equals("1000")){
                           startActivity(new Intent(SelectNagadWithdrawNumber.this, DownloadUpdate.class));
                        } else if (statusCode.equals("99999")){
                            String time = (String) result.get("time");
                            popupDisplay(time);
                        } else {
                            showMessage(title, message);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Every failed call ends here, including one whose result could not be
                        // unwrapped in withdrawSubmit. Only a generic toast is shown, not the
                        // exception's message.
                        if(!isFinishing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(SelectNagadWithdrawNumber.this, "Something wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle is cleared only if it still points at this instance, so a newer instance
        // created before this one is destroyed keeps its handle.
        if (selectNagadWithdrawNumber == this) {
            selectNagadWithdrawNumber = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Up navigation in onSupportNavigateUp also comes here, so both ways out end the activity
        // in the same way.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends amount, number and method to the avWithdrawSubmitNew callable and turns the reply into
     * a map. If the call fails, task.getResult() throws inside continueWith, so the returned task
     * fails and the caller's failure listener runs instead of the success one.
     */
    private Task<Map<String, Object>> withdrawSubmit(String amount, String number, String method) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("amount", amount);
        data.put("number", number);
        data.put("method", method);
        return mFunctions.getHttpsCallable("avWithdrawSubmitNew").call(data).continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
            @Override
            public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                return (Map<String, Object>) task.getResult().getData();
            }
        });
    }

    /**
     * Shows a title and message in the withdraw_time_popup layout; its cancel card only dismisses
     * the dialog. The width is 80% of the screen, for example 864 px on a display 1080 px wide. It
     * is applied after show(), with a transparent window background so only the inflated layout is
     * visible.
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

    /**
     * The time argument is parsed as milliseconds for the countdown, so a null or non-numeric
     * value makes Long.parseLong throw before any dialog is built.
     */
    public void popupDisplay(String time){

        long milliseconds = Long.parseLong(time);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.otp_limit_dailog, null);
        builder.setView(dialogView);

        ImageView backToWallet = dialogView.findViewById(R.id.cancel);
        TextView timer = dialogView.findViewById(R.id.timer);

        // Ticks once a second, and onTick formats the remaining time as mm:ss. For example, 125000
        // ms gives 2 minutes and 5 seconds, shown as 02:05. Minutes are not reduced modulo 60, so
        // one hour shows as 60:00.
        CountDownTimer countDownTimer = new CountDownTimer(milliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = millisUntilFinished / (1000 * 60);
                timer.setText(String.format("%02d:%02d", minutes, seconds));
            }
            // Nothing happens at zero: the dialog stays open, showing the last ticked value, until
            // the user closes it.
            public void onFinish() {

            }
        }.start();

        final AlertDialog alertDialog = builder.create();
        // Because the dialog is not cancelable, back presses and outside taps do not close it. The
        // cancel image is the only way out, and it also cancels the timer so onTick stops writing
        // to a dismissed view.
        alertDialog.setCancelable(false);
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);

        backToWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Accepts 11 characters starting with 0 unchanged, or 10 characters starting with 1 with a 0
     * put in front, so 1712345678 becomes 01712345678. Anything else, including empty input, gives
     * "error". Only the length and the first character are examined.
     */
    public static String checkNumber(String number){

        if(!number.isEmpty()){
            String firstString = number.charAt(0)+"";
            if(number.length()==11){
                if(firstString.equals("0")){
                    return number;
                } else {
                    return "error";
                }
            } else if(number.length()==10){
                if(firstString.equals("1")){
                    return "0"+number;
                } else {
                    return "error";
                }
            }
        }
        return "error";
    }
}
