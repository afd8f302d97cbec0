/*
 * Shows the signed-in account's balances and links to withdraw and the transaction list. The view
 * is built once in onCreateView. Every onStart calls avAccountInfo with type all and writes
 * totalAmount, amount and winningAmount from the reply into the three fields, each after the taka
 * sign. A failed call changes nothing, so the fields keep their last values or the layout's text.
 */
package com.cydator.aviator.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.R;
import com.cydator.aviator.withdraw.Withdraw;

import java.util.HashMap;
import java.util.Map;

/**
 * Wallet tab: the account's balances from avAccountInfo, and the ways into withdraw and the
 * transaction list.
 */
public class AccountWallet extends Fragment {
    TextView totalMoney;
    TextView depositCash;
    TextView winningMoney;
    LinearLayout withdrawMoney;
    LinearLayout transactionHistory;
    private FirebaseFunctions mFunctions;

    public static AccountWallet newInstance() {
        return new AccountWallet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // This client is created here, and getProfileInfo needs it. That works because onStart
        // always comes after onCreateView in the fragment lifecycle.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        totalMoney = view.findViewById(R.id.total_money);
        depositCash = view.findViewById(R.id.deposit_cash);
        winningMoney = view.findViewById(R.id.winning_money);
        withdrawMoney = view.findViewById(R.id.withdraw_money);
        transactionHistory = view.findViewById(R.id.transaction_history);

        withdrawMoney.setOnClickListener(v -> startActivity(new Intent(getContext(), Withdraw.class)));
        transactionHistory.setOnClickListener(v -> startActivity(new Intent(getContext(), TransactionList.class)));
        return view;
    }

    /**
     * Loaded on every return to the tab, so the balances follow a withdraw or a deposit.
     */
    @Override
    public void onStart() {
        super.onStart();
        getProfileInfo().addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Values are printed as the map gives them, so a missing key shows "৳ null". With
                // amount 100 and winningAmount 400, the server's totalAmount of 500 appears as "৳
                // 500".
                totalMoney.setText("৳ " + result.get("totalAmount"));
                depositCash.setText("৳ " + result.get("amount"));
                winningMoney.setText("৳ " + result.get("winningAmount"));
            }
        });
    }

    /**
     * Sends type all, and continueWith unwraps the callable's data into the map. A failed call
     * makes the returned task fail, so no success listener runs.
     */
    private Task<Map<String, Object>> getProfileInfo() {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "all");
        return mFunctions.getHttpsCallable("avAccountInfo").call(data).continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
            @Override
            public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                return (Map<String, Object>) task.getResult().getData();
            }
        });
    }
}
