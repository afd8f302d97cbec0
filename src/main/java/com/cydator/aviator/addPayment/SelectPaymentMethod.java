/*
 * Shows the chosen deposit amount and lets the user pick one of the manual payment screens enabled
 * in the settings. The amount comes from SelectAmount.winvibe_payment_amount; if it is empty, the
 * activity finishes immediately. Each option row is shown only if its setting flag is on. On a
 * click, the minimum deposit is checked again before NagadManualPayment or BkashManualPayment is
 * opened.
 */
package com.cydator.aviator.addPayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.functions.FirebaseFunctions;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;

import java.util.Objects;

public class SelectPaymentMethod extends AppCompatActivity {

    RelativeLayout nagadPayment;

    RelativeLayout nagadCashout;
    RelativeLayout bkashCashout;
    /**
     * Assigned this instance in onCreate, so it holds the most recently created
     * SelectPaymentMethod.
     */
    public static SelectPaymentMethod selectPaymentMethod;

    TextView amount;
    TextView offer;
    ProgressDialog progressBar;
    private FirebaseFunctions mFunctions;


    public static String winvibe_payment_link = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_method);
        selectPaymentMethod = this;
        progressBar = Common.progress(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar installed just above provides the support action bar; requireNonNull fails
        // fast if it does not.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        nagadPayment = findViewById(R.id.nagad_payment_method);
        nagadCashout = findViewById(R.id.nagad_cashout_method);
        bkashCashout = findViewById(R.id.bkash_cashout_method);
        // All rows start hidden. `nagadPayment` is never made visible here, while the other two
        // depend on the settings below.
        nagadPayment.setVisibility(View.GONE);

        nagadCashout.setVisibility(View.GONE);
        bkashCashout.setVisibility(View.GONE);


        amount = findViewById(R.id.amount);
        offer = findViewById(R.id.payment_offer);
        // The text is set before the emptiness check; when the amount is empty the screen finishes
        // anyway.
        amount.setText("৳ " + SelectAmount.winvibe_payment_amount);
        if (SelectAmount.winvibe_payment_amount.equals("")) {
            finish();
            return;
        }
        // Parsed once here and captured by both click listeners, so later changes to the static
        // field have no effect on this screen.
        int amountValue = Integer.parseInt(SelectAmount.winvibe_payment_amount);
        offer.setText("You will get ৳" + amountValue + " Deposit");

        // Each flag is checked on its own, so both, one or neither of the rows may appear.
        if (Common.currentSetting(this).isNagad()) {
            nagadCashout.setVisibility(View.VISIBLE);
        }
        if (Common.currentSetting(this).isBkash()) {
            bkashCashout.setVisibility(View.VISIBLE);
        }


        nagadCashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long minimumDeposit = Common.currentSetting(SelectPaymentMethod.this).getMinimumDeposit();
                // The minimum is re-read at click time. For example, with a minimum of 100, an
                // amount of 50 shows the toast instead of opening the payment screen.
                if (amountValue >= minimumDeposit) {
                    startActivity(new Intent(SelectPaymentMethod.this, NagadManualPayment.class));
                } else {
                    Toast.makeText(SelectPaymentMethod.this, "Minimum 100 taka deposit.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bkashCashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long minimumDeposit = Common.currentSetting(SelectPaymentMethod.this).getMinimumDeposit();
                if (amountValue >= minimumDeposit) {
                    startActivity(new Intent(SelectPaymentMethod.this, BkashManualPayment.class));
                } else {
                    Toast.makeText(SelectPaymentMethod.this, "Minimum 100 taka deposit.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

}
