/*
 * Lists the signed-in user's most recent withdrawals. A single Firestore query runs once in
 * onCreate on the withdraw collection, filtered by the current uid, ordered newest date first and
 * capped at 10 documents. On success each document is mapped to a WithdrawModel, and the list goes
 * to a WithdrawAdapter on the RecyclerView. On failure the error is logged and a toast shown,
 * leaving the list without rows.
 */
package com.cydator.aviator.withdraw;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.model.WithdrawModel;
import com.cydator.aviator.tool.WithdrawAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class WithdrawHistory extends AppCompatActivity {
    private RecyclerView withdrawList;
    DocumentSnapshot lastDocument;
    ProgressDialog progressDialog;
    WithdrawAdapter withdrawAdapter;
    /**
     * Backing list for the adapter; it is filled before the adapter is created, so it already
     * holds every loaded row when first bound.
     */
    ArrayList<WithdrawModel> withdrawModels = new ArrayList<>();
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawh_hstory);

        withdrawList = findViewById(R.id.withdraw_list);
        progressDialog = Common.progress(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The dialog is dismissed in both listeners, so it stays up for the whole query.
        progressDialog.show();

        // Filtering on uid while ordering by date needs a matching Firestore composite index; if
        // the query cannot run, the failure listener handles it. Because of the limit of 10, older
        // withdrawals are not loaded.
        FirebaseFirestore
                .getInstance()
                .collection("withdraw")
                .whereEqualTo("uid", FirebaseAuth.getInstance().getUid())
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(10)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshot) {

                        // toObject fills each WithdrawModel from the document's fields. Documents
                        // arrive in query order, newest first, so the list keeps that order.
                        for (QueryDocumentSnapshot document : snapshot) {
                            WithdrawModel model = document.toObject(WithdrawModel.class);
                            withdrawModels.add(model);
                        }

                        // The guard is needed because an empty result has no last element; with no
                        // documents the adapter still receives an empty list.
                        if (!snapshot.getDocuments().isEmpty()) {
                            lastDocument = snapshot.getDocuments().get(snapshot.getDocuments().size() - 1);
                        }

                        if(!isFinishing()){
                            progressDialog.dismiss();
                        }

                        // The layout manager and adapter are attached only here, so after a failed
                        // query the RecyclerView has no adapter.
                        withdrawList.setLayoutManager(new LinearLayoutManager(WithdrawHistory.this));
                        withdrawAdapter = new WithdrawAdapter(withdrawModels, WithdrawHistory.this);
                        withdrawList.setAdapter(withdrawAdapter);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The exception message is logged under the hello_withdraw tag before the user
                // sees a generic toast.
                Log.d("hello_withdraw", e.getMessage());
                if(!isFinishing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(WithdrawHistory.this, "Something wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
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

}
