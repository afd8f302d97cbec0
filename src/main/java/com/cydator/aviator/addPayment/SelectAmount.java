/*
 * Lets the user choose a deposit amount, shows any bonus offer for it and passes it to the
 * payment-method screen. Enabled offers are loaded from the Firestore collection "av_paymentOffer"
 * into `moneyList` and shown in a two-column grid. The same list is read by the text watcher,
 * which shows the bonus for an exactly matching amount and flags amounts below the minimum
 * deposit. A local broadcast with action "money" can fill the amount field; it is registered in
 * onCreateView and unregistered in onDestroyView. The proceed button writes the amount to the
 * static `winvibe_payment_amount`, which SelectPaymentMethod reads in its onCreate, and the
 * account balance is fetched from the "avAccountInfo" callable function.
 */
package com.cydator.aviator.addPayment;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectAmount extends Fragment {

    RelativeLayout offerSection;
    EditText amount;

    RelativeLayout limitError;
    RecyclerView list;

    LinearLayout proceedAddCash;
    ProgressDialog progressBar;

    /**
     * Shared with SelectPaymentMethod, which finishes at once if this is still empty. It is
     * assigned only after the amount passes the minimum-deposit check on the proceed click.
     */
    public static String winvibe_payment_amount = "";
    public static Activity activity;
    TextView extraBonus;
    TextView totalAmount;
    TextView minimumPaymentError;
    /**
     * Bound to the "asia-south1" region in onCreateView, so the "avAccountInfo" callable is
     * resolved in that region.
     */
    private FirebaseFunctions mFunctions;

    public static SelectAmount newInstance() {
        return new SelectAmount();
    }

    public SelectAmount() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_select_amount, container, false);
        progressBar = Common.progress(getContext());
        final LinearLayout offerSectionText = view.findViewById(R.id.offer_section_txt);
        final LottieAnimationView offerAppliedAnimationView = view.findViewById(R.id.offer_applied_animation);
        // The offer text is revealed once the animation passes 40% of its progress. It only ever
        // goes from GONE to VISIBLE here and is never hidden again by this listener.
        offerAppliedAnimationView.addAnimatorUpdateListener((animation) -> {
            if (offerAppliedAnimationView.getProgress() >= 0.400f) {
                if (offerSectionText.getVisibility() == View.GONE) {
                    offerSectionText.setVisibility(View.VISIBLE);
                }
            }
        });
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        offerAppliedAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            private boolean isReversing = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //border
        try {
            // Plays frames 0 to 40 at half speed. Any exception is only printed, so the rest of
            // the view setup still runs.
            LottieAnimationView lottieAnimationViewBorder = view.findViewById(R.id.lottieBorder);
            lottieAnimationViewBorder.setMinAndMaxFrame(0, 40);
            lottieAnimationViewBorder.setSpeed(0.5f);
            lottieAnimationViewBorder.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        offerSection = view.findViewById(R.id.offer_section);
        amount = view.findViewById(R.id.amount);
        limitError = view.findViewById(R.id.error_section);
        list = view.findViewById(R.id.list);
        proceedAddCash = view.findViewById(R.id.proceed_add_Cash);
        extraBonus = view.findViewById(R.id.extra_bonus_amount);
        totalAmount = view.findViewById(R.id.profile_amount);
        minimumPaymentError = view.findViewById(R.id.minimum_payment_error);

        // Filled asynchronously by the query below. Until the query succeeds, the text watcher
        // finds no match and shows no bonus.
        final ArrayList<MoneyModel> moneyList = new ArrayList<>();
        // Only documents whose "status" equals "enable" are kept, sorted by their "order" field.
        // Each document is mapped to a MoneyModel.
        FirebaseFirestore.getInstance().collection("av_paymentOffer")
                .whereEqualTo("status", "enable").orderBy("order").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        MoneyModel moneyModel;
                        for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                            moneyModel = snapshot.toObject(MoneyModel.class);
                            moneyList.add(moneyModel);

                        }
                        // The layout manager and adapter are attached only once the data has
                        // arrived, so the grid stays empty until then or on failure.
                        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
                        MoneyAdapter mAdapter = new MoneyAdapter(moneyList, getContext());
                        list.setAdapter(mAdapter);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("find_url", e.getMessage());
            }
        });


        // Paired with the unregister call in onDestroyView, so the receiver lives only as long as
        // this view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("money"));
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the limit error but leaves the offer section as it was. For
                // example, with a minimum of 100, typing "50" shows "The minimum amount is 100
                // taka". Typing "500" hides the error and, if an offer's money is "500", shows its
                // bonus.
                if (!s.toString().equals("")) {
                    long currentAmount = Long.parseLong(s.toString());
                    // Checked before reading settings, because Common.currentSetting needs a
                    // context and the fragment may already be detached.
                    if (getContext() == null) {
                        return;
                    }
                    long minimumPayment = Common.currentSetting(getContext()).getMinimumDeposit();
                    // The section is hidden first, then shown on the first offer whose money
                    // string equals the typed text. Because this is a string comparison, "0500"
                    // would not match "500".
                    offerSection.setVisibility(View.GONE);
                    for (int i = 0; i < moneyList.size(); i++) {
                        if (moneyList.get(i).getMoney().equals(s.toString())) {
                            offerSection.setVisibility(View.VISIBLE);
                            extraBonus.setText(moneyList.get(i).getBonusAmount() + " extra");
                            break;
                        }
                    }
                    if (currentAmount >= minimumPayment) {
                        limitError.setVisibility(View.GONE);
                    } else {
                        minimumPaymentError.setText("The minimum amount is " + minimumPayment + " taka");
                        limitError.setVisibility(View.VISIBLE);
                    }


                } else {
                    limitError.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        proceedAddCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops with a toast when the signed-in user's UID is an empty string.
                if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals("")) {
                    Toast.makeText(getContext(), "Something Wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The minimum is read again at click time, so it reflects the current setting. An
                // empty field makes the click do nothing.
                long minimumPayment = Common.currentSetting(getContext()).getMinimumDeposit();
                if (!amount.getText().toString().equals("")) {
                    long currentAmount = Long.parseLong(amount.getText().toString());
                    if (currentAmount >= minimumPayment) {
                        // Must be set before starting the activity, since SelectPaymentMethod
                        // reads it in onCreate.
                        winvibe_payment_amount = amount.getText().toString();
                        startActivity(new Intent(getContext(), SelectPaymentMethod.class));
                    } else {
                        Toast.makeText(getContext(), "Please add at least " + minimumPayment + " Taka.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        // Fires an asynchronous request; the balance text is filled in later when the result
        // arrives.
        profileInfo();
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Shows the "amount" entry of the callable's result, cast to String, in the balance view.
     * Failures are ignored. The try block only catches exceptions thrown while starting the call,
     * not failures of the task itself.
     */
    private void profileInfo() {
        try {
            getProfileInfo()
                    .addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            String amount = (String) result.get("amount");
                            totalAmount.setText(amount);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"type": "all"} to the "avAccountInfo" callable and converts its data to a map. If the
     * call fails, task.getResult() throws inside the continuation, so the returned task fails and
     * the caller's failure listener receives the error.
     */
    private Task<Map<String, Object>> getProfileInfo() {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "all");

        return mFunctions
                .getHttpsCallable("avAccountInfo")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }


    /**
     * Setting the text fires the TextWatcher above, so a broadcast amount updates the bonus and
     * limit error the same way typing does.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newAmount = intent.getStringExtra("amount");
            amount.setText(newAmount);
        }
    };


}
