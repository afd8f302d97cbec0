/*
 * Shows a confirmation screen for a withdrawal, built from the launching intent's extras and the
 * shared saved number, then submits it through the "avWithdrawProcessNew" Firebase callable
 * function. onCreate stores the amount, method, task id and process id in fields. submitWithdraw
 * later checks those fields and passes them to withdrawOtpSubmit, which unwraps the function's
 * reply into a map. A "done" status opens WithdrawDone with the returned transaction id, amount
 * and charge, then closes this screen. Any other status shows the server's message, and a failed
 * call shows a generic toast.
 */
package com.cydator.aviator.withdraw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class WithdrawProcess extends AppCompatActivity {
    ImageView methodImage;
    TextView name, number, amount, charge, total;
    LinearLayout submit;
    /**
     * Filled once in onCreate and read on each submit; the task and process ids default to "",
     * which submitWithdraw treats as a missing request.
     */
    String transfer_amount;
    String transfer_method;
    String transfer_task_id;
    String transfer_process_id;

    private FirebaseFunctions mFunctions;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_process);
        progress = Common.progress( this );
        // The callable is looked up in the asia-south1 region rather than the default region.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar( toolbar );
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );

        methodImage = findViewById( R.id.image );
        name = findViewById( R.id.nick_name );
        number = findViewById( R.id.phone_number );
        amount = findViewById( R.id.amount );
        charge = findViewById( R.id.charge );
        total = findViewById( R.id.total );
        submit = findViewById( R.id.submit_otp );

        Intent intent = getIntent();
        // getExtras() is used without a null check, so this screen expects to be started with
        // extras; a missing display value shows as "৳ -".
        String transaction_charge = intent.getExtras().getString("transaction_charge", "-");
        transfer_amount = intent.getExtras().getString("amount", "-");
        String transaction_total = intent.getExtras().getString("total", "-");
        transfer_task_id = intent.getExtras().getString("task_id", "");
        transfer_process_id = intent.getExtras().getString("process_id", "");
        transfer_method = intent.getExtras().getString("method", "");

        // Only "bkash" loads a logo; for any other method the image keeps whatever the layout
        // gives it.
        if ( transfer_method.equals("bkash") ) {
            Picasso.get().load( R.drawable.bkash_logo ).fit().centerCrop().into(methodImage);
        }

        // The name row is hidden unless a saved number exists with a non-empty name, so no blank
        // label is shown.
        if(Common.savedNumber != null && Common.savedNumber.getName() != null && !Common.savedNumber.getName().isEmpty()) {
            name.setText( Common.savedNumber.getName() );
        } else {
            name.setVisibility(View.GONE);
        }

        // Catching here covers a null Common.savedNumber, leaving the number view with its layout
        // text.
        try {
            number.setText( Common.savedNumber.getNumber() );
        } catch ( Exception ignore ) {}

        amount.setText("৳ " + transfer_amount);
        charge.setText("৳ " + transaction_charge);
        total.setText("৳ " + transaction_total);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdraw();
            }
        });
    }

    private void submitWithdraw() {
        progress.show();
        // Both ids must be non-empty to make the network call; otherwise the dialog just shown is
        // dismissed at once and "Invalid request" is shown.
        if(!transfer_task_id.equals("") && !transfer_process_id.equals("")) {
            withdrawOtpSubmit(transfer_amount, transfer_process_id, transfer_task_id).addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    // The dialog is only dismissed while the activity is not finishing, since the
                    // reply can arrive after the user has left.
                    if (!WithdrawProcess.this.isFinishing() && progress != null) progress.dismiss();
                    String message = (String) result.get("message");
                    String status = (String) result.get("status");
                    // The reply's fields are cast to String, so the function is expected to return
                    // them as strings; status must be exactly "done" to count as success.
                    if(status.equals("done")) {
                        String charge = (String) result.get("charge");
                        String amount = (String) result.get("amount");
                        String trxId = (String) result.get("trxId");

                        Intent intent = new Intent(WithdrawProcess.this, WithdrawDone.class);
                        intent.putExtra("transaction_id", trxId);
                        intent.putExtra("total_amount", amount);
                        intent.putExtra("charge_amount", charge);
                        intent.putExtra("method", transfer_method);
                        startActivity( intent );
                        // Finishing here means going back from WithdrawDone skips this screen, so
                        // the same withdrawal can't be resubmitted from it.
                        finish();
                    } else {
                        Toast.makeText(WithdrawProcess.this, message, Toast.LENGTH_SHORT).show();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if ( !WithdrawProcess.this.isFinishing() && progress != null) progress.dismiss();
                    Toast.makeText(WithdrawProcess.this, "Something wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progress.dismiss();
            Toast.makeText(this, "Invalid request", Toast.LENGTH_SHORT ).show();
        }
    }

    private Task<Map<String, Object>> withdrawOtpSubmit(String amount, String processId, String taskId) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("amount", amount);
        data.put("processId", processId);
        data.put("taskId", taskId);

        // The continuation turns the callable result into a plain map; on failure, getResult()
        // throws and the error reaches the failure listener in submitWithdraw.
        return mFunctions
                .getHttpsCallable("avWithdrawProcessNew")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the same path as the system back button.
        onBackPressed();
        return true;
    }
}
