/*
 * Runs a manual deposit screen. It shows the amount held in SelectAmount's static field, fetches
 * the receiving number from Firestore, and on confirm sends the amount, the method and the typed
 * transaction id to the avDepositSubmit callable. method() and layout() are the two hooks a
 * subclass overrides to reuse the whole flow for another payment method. The server's reply
 * decides the outcome: its message is always toasted, and only a status of done closes this screen
 * and the method list behind it.
 */
package com.cydator.aviator.addPayment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Manual bKash deposit: shows the amount chosen in SelectAmount and the number to send it to, then
 * submits the transaction id of the user's payment. On "done" the add-cash flow ends.
 */
public class BkashManualPayment extends AppCompatActivity {
    TextView amount;
    TextView number;
    EditText transactionId;
    LinearLayout confirm;
    ProgressDialog progress;
    /**
     * Functions client bound to the asia-south1 region, so avDepositSubmit is called in that
     * region.
     */
    private FirebaseFunctions mFunctions;

    /**
     * Payment method key: it names the av_paymentMethod document to read and is the method field
     * sent with the deposit.
     */
    protected String method() {
        return "bkash";
    }

    protected int layout() {
        return R.layout.activity_bkash_manual_payment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        progress = Common.progress(this);
        mFunctions = FirebaseFunctions.getInstance("asia-south1");

        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        amount = findViewById(R.id.amount);
        number = findViewById(R.id.number);
        transactionId = findViewById(R.id.transaction_id);
        confirm = findViewById(R.id.confirm);

        amount.setText("৳ " + SelectAmount.winvibe_payment_amount);
        // The number to send the money to is kept on the server, one document per method.
        FirebaseFirestore.getInstance().collection("av_paymentMethod").document(method()).get()
                .addOnSuccessListener(documentSnapshot -> {
                    // A missing document leaves the number view showing whatever the layout set.
                    if (documentSnapshot.exists()) {
                        number.setText((String) documentSnapshot.get("number"));
                    }
                });

        confirm.setOnClickListener(view -> {
            String trxId = transactionId.getText().toString().trim();
            // Input that is only whitespace also counts as empty, since the text is trimmed first;
            // no call is made then.
            if (trxId.isEmpty()) {
                Toast.makeText(this, "Please enter transaction id.", Toast.LENGTH_SHORT).show();
                return;
            }
            progress.show();
            submitDeposit(trxId).addOnCompleteListener(task -> {
                if (!isFinishing()) {
                    progress.dismiss();
                }
                // A failed call, including a network error, keeps the screen open so the user can
                // retry with the same id.
                if (!task.isSuccessful()) {
                    Toast.makeText(this, "Something wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> result = task.getResult();
                Toast.makeText(this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                // Any other status, such as a refused duplicate id, keeps both screens open after
                // the toast.
                if ("done".equals(result.get("status"))) {
                    // The method list is reached through its static reference, which may be null,
                    // hence the check.
                    if (SelectPaymentMethod.selectPaymentMethod != null) {
                        SelectPaymentMethod.selectPaymentMethod.finish();
                    }
                    finish();
                }
            });
        });
    }

    /**
     * Wraps the callable so callers get the response's data map. continueWith runs then() even on
     * failure; there getResult() rethrows, and the returned task fails instead.
     */
    private Task<Map<String, Object>> submitDeposit(String trxId) {
        Map<String, Object> data = new HashMap<>();
        data.put("amount", SelectAmount.winvibe_payment_amount);
        data.put("method", method());
        data.put("transactionId", trxId);
        return mFunctions.getHttpsCallable("avDepositSubmit").call(data).continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
            @Override
            public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                return (Map<String, Object>) task.getResult().getData();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
