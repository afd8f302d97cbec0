/*
 * Shows one transaction record, fetched from the Firestore "transaction" collection by the
 * "transactionID" intent extra. onCreate binds the views, shows the shared progress dialog and
 * calls getTransactionDetails. The success and failure callbacks of that fetch both dismiss the
 * dialog. On success, the record's method and type pick the label and the amount colour, and its
 * date field is split into a date text and a time text. sendReport wraps a call to a regional
 * callable cloud function and returns its data as a map.
 */
package com.cydator.aviator.profile.Transaction;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.model.TransactionModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BattleTransactionDetails extends AppCompatActivity {
    TextView name, id_txt, amount, date, transactionType, time;
    RecyclerView winnerList;
    private FirebaseFunctions mFunctions;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        // Callable functions are looked up in the "asia-south1" region, so sendReport reaches only
        // functions deployed there.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        progress = Common.progress(BattleTransactionDetails.this);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        name = findViewById(R.id.name);
        id_txt = findViewById(R.id.transaction_id);
        amount = findViewById(R.id.amount);
        date = findViewById(R.id.date);
        transactionType = findViewById(R.id.in_out);
        time = findViewById(R.id.time);
        // getExtras() is read without a null check, so the starting intent must carry the
        // "transactionID" string extra.
        String transactionId = getIntent().getExtras().getString("transactionID");

        // The dialog is shown before the fetch starts and only the fetch callbacks dismiss it; the
        // isFinishing guard keeps it from being shown on an activity that is already closing.
        if (!isFinishing() && progress != null) {
            progress.show();
        }

        getTransactionDetails(transactionId);
    }

    public void getTransactionDetails(String transactionId) {
        FirebaseFirestore.getInstance().collection("transaction")
                .document(transactionId)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        if (!isFinishing() && progress != null) {
                            progress.dismiss();
                        }

                        // toObject maps the document fields onto TransactionModel, and every text
                        // below is read from that model.
                        TransactionModel model = documentSnapshot.toObject(TransactionModel.class);
                        name.setText(model.getMessage());
                        // Two deposit-style and two withdraw-style method values get fixed labels
                        // and keep the amount's layout colour; any other method falls through to
                        // the type check below.
                        if (model.getMethod().equals("nagad_in") || model.getMethod().equals("bkash_in")) {
                            transactionType.setText("Deposit");
                            amount.setText(model.getAmount());
                        } else if (model.getMethod().equals("nagad_out") || model.getMethod().equals("bkash_out")) {
                            transactionType.setText("Withdraw");
                            amount.setText(model.getAmount());
                        } else {
                            // A type of "in" colours the amount green and starts with the label
                            // "Winning Game", which the switch replaces for four known methods.
                            // For example, method "reward" ends as "Bonus Reward", while an
                            // unknown method keeps "Winning Game". Any other type is shown in
                            // white as "Join Fee".
                            if (model.getType().equals("in")) {
                                amount.setTextColor(Color.parseColor("#00D047"));
                                amount.setText(model.getAmount());
                                transactionType.setText("Winning Game");
                                switch (model.getMethod()) {
                                    case "token":
                                        transactionType.setText("Token Reward");
                                        break;
                                    case "reward":
                                        transactionType.setText("Bonus Reward");
                                        break;
                                    case "ludo_battle_refund":
                                        transactionType.setText("Game Refund");
                                        break;
                                    case "msl":
                                        transactionType.setText("MSL Transfer");
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                amount.setTextColor(Color.parseColor("#ffffff"));
                                amount.setText(model.getAmount());
                                transactionType.setText("Join Fee");
                            }

                        }
                        // getDate() is taken as milliseconds since the epoch, and both patterns
                        // format with the device's default locale and time zone.
                        Date transactionDate = new Date(model.getDate());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
                        // "hh" together with "aa" gives a 12-hour clock, so 14:05:09 shows as
                        // "02:05:09 PM".
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa");
                        date.setText(dateFormat.format(transactionDate));
                        time.setText(timeFormat.format(transactionDate));
                        id_txt.setText(model.getTransactionId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed fetch only closes the dialog; the text views keep the values
                        // set by the layout.
                        if (!isFinishing() && progress != null) {
                            progress.dismiss();
                        }
                    }
                });
    }

    /**
     * Sends {"id": reportId} to the "sendReport" callable, and the continuation casts the returned
     * data to a map. task.getResult() rethrows the call's failure, so the returned task fails too.
     */
    private Task<Map<String, Object>> sendReport(String reportId) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("id", reportId);
        return mFunctions.getHttpsCallable("sendReport").call(data).continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
            @Override
            public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                return (Map<String, Object>) task.getResult().getData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button and closes this screen; returning true
        // marks the event as handled.
        onBackPressed();
        return true;
    }
}
