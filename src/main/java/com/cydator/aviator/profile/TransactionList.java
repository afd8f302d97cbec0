/*
 * Lists the signed-in user's transactions newest first, ten at a time, in a RecyclerView. loadMore
 * builds a Firestore query filtered by the current auth uid and ordered by "date" descending. When
 * a previous page exists, the query starts after that page's last document. Each page's documents
 * are copied into the list the adapter was built on, and then the adapter is told to redraw. A
 * scroll listener calls loadMore again when the list can no longer scroll down, and the isLoading
 * flag keeps at most one page request in flight.
 */
package com.cydator.aviator.profile;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.model.TransactionModel;
import com.cydator.aviator.tool.TransactionAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class TransactionList extends AppCompatActivity {
    private Toolbar toolbar;
    private AppBarLayout appbar;
    private RecyclerView allTransaction;
    /**
     * This list is handed to the adapter by reference, so appending here and notifying the adapter
     * is how new rows appear.
     */
    ArrayList<TransactionModel> transactions = new ArrayList<>();
    TransactionAdapter transactionAdapter;
    ProgressDialog progressDialog;
    /**
     * Cursor for the next page: the last document of the most recent non-empty page, or null
     * before the first page arrives.
     */
    DocumentSnapshot lastDocument;
    boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);

        toolbar = findViewById(R.id.toolbar);
        appbar = findViewById(R.id.appbar);
        allTransaction = findViewById(R.id.all_transaction);

        progressDialog = Common.progress(TransactionList.this);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The dialog is shown once, for the first page only; later pages load without it, and each
        // callback's dismiss uses the same isFinishing guard.
        if (!isFinishing()) {
            progressDialog.show();
        }

        allTransaction.setLayoutManager(new LinearLayoutManager(TransactionList.this));
        transactionAdapter = new TransactionAdapter(transactions, TransactionList.this);
        allTransaction.setAdapter(transactionAdapter);

        // The first page is requested before the scroll listener is attached, and every later page
        // comes only from scrolling.
        loadMore();

        allTransaction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom, and requiring SCROLL_STATE_IDLE
                // makes this fire once per settled scroll rather than on every scroll step.
                if (!allTransaction.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // One page at a time: a scroll to the end while a page is on its way asks for nothing.
        if (isLoading) {
            return;
        }
        isLoading = true;

        Query nextQuery;
        // Both queries share the uid filter and the descending date order, so startAfter resumes
        // in the right place. For example, after a first page of 10, the second query starts at
        // the 11th newest record.
        if (lastDocument != null) {
            nextQuery = FirebaseFirestore.getInstance().collection("transaction")
                    .whereEqualTo("uid", FirebaseAuth.getInstance().getUid())
                    .orderBy("date", Query.Direction.DESCENDING)
                    .startAfter(lastDocument)
                    .limit(10);
        } else {
            nextQuery = FirebaseFirestore.getInstance().collection("transaction")
                    .whereEqualTo("uid", FirebaseAuth.getInstance().getUid())
                    .orderBy("date", Query.Direction.DESCENDING)
                    .limit(10);
        }

        nextQuery.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // The flag is cleared on both success and failure, so the next end-of-list
                        // scroll can ask again.
                        isLoading = false;
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // An empty page leaves lastDocument unchanged, so reaching the end again
                        // repeats the same query.
                        if (documentSnapshots.getDocuments().size() > 0) {
                            lastDocument = documentSnapshots.getDocuments().get(documentSnapshots.getDocuments().size() - 1);
                            for (QueryDocumentSnapshot item : documentSnapshots) {
                                TransactionModel model = item.toObject(TransactionModel.class);
                                // The document id is passed as the first constructor argument,
                                // alongside the fields read from the mapped model.
                                transactions.add(new TransactionModel(item.getId(), model.getMessage(), model.getType(), model.getAmount(), model.getCharge(), model.getTransactionId(), model.getDate(), model.getMethodId(), model.getMethod()));
                            }
                            transactionAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        isLoading = false;
                        if (!isFinishing()) {
                            progressDialog.dismiss();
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
        onBackPressed();
        return true;
    }
}
