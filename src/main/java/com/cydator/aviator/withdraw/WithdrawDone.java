/*
 * Final screen of a withdrawal: it shows the total, charge, withdrawal id and method passed in as
 * intent extras. Leaving through the back_to_wallet view, the back key or Up finishes Withdraw,
 * SelectNagadWithdrawNumber and SelectBkashWithdrawNumber through their static handles, each only
 * if non-null, and then this activity, so the whole withdraw flow closes together.
 */
package com.cydator.aviator.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydator.aviator.R;

import java.util.Objects;

public class WithdrawDone extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout backToHome;
    TextView totalAmount, transferCharge, withdrawId, methodTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_done);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        backToHome = findViewById(R.id.back_to_wallet);
        totalAmount = findViewById(R.id.total_amount);
        transferCharge = findViewById(R.id.transfer_charge);
        withdrawId = findViewById(R.id.withdraw_id);
        methodTxt = findViewById(R.id.method);

        Intent getPreviousIntent = getIntent();
        // A missing extra falls back to "not-set", or to an empty string for the method, and is
        // shown literally; a missing total displays as "৳ not-set".
        String transaction = getPreviousIntent.getExtras().getString("transaction_id", "not-set");
        String total = getPreviousIntent.getExtras().getString("total_amount", "not-set");
        String charge = getPreviousIntent.getExtras().getString("charge_amount", "not-set");
        String method = getPreviousIntent.getExtras().getString("method", "");

        totalAmount.setText("৳ "+total);
        transferCharge.setText("৳ "+charge);
        // The transaction id is appended directly after the withdraw_id string resource, with no
        // separator added here.
        withdrawId.setText(getResources().getString(R.string.withdraw_id)+transaction);
        methodTxt.setText(method);

        backToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handle is null once its screen has been destroyed, so only screens that are
                // still alive get finished.
                if(Withdraw.withdrawActivity!=null){
                    Withdraw.withdrawActivity.finish();
                }
                if(SelectNagadWithdrawNumber.selectNagadWithdrawNumber!=null){
                    SelectNagadWithdrawNumber.selectNagadWithdrawNumber.finish();
                }
                if(SelectBkashWithdrawNumber.selectBkashWithdrawNumber!=null){
                    SelectBkashWithdrawNumber.selectBkashWithdrawNumber.finish();
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same clean-up as the back_to_wallet click, so the back key leaves the whole withdraw
        // flow rather than returning to a number screen.
        if(Withdraw.withdrawActivity!=null){
            Withdraw.withdrawActivity.finish();
        }
        if(SelectNagadWithdrawNumber.selectNagadWithdrawNumber!=null){
            SelectNagadWithdrawNumber.selectNagadWithdrawNumber.finish();
        }
        if(SelectBkashWithdrawNumber.selectBkashWithdrawNumber!=null){
            SelectBkashWithdrawNumber.selectBkashWithdrawNumber.finish();
        }
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
