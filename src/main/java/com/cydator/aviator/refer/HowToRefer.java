/*
 * Shows the user's referral code, a list of referral rules, and buttons to copy or share the code.
 * onCreateView binds the views and loads the rules through getTable. getTable prefers a Gson list
 * cached under OfflineData.REFER_LIST and otherwise fetches a sorted Firestore subcollection,
 * caching what it gets. The code comes from Common's stored link unless that reads "not_set"; in
 * that case getReferCode calls the "avSignUpData" callable through checkData and stores the
 * returned code. Both share methods build the same message from the configured domain and the
 * stored code, then hand it to a chooser.
 */
package com.cydator.aviator.refer;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.common.OfflineData;
import com.cydator.aviator.refer.helper.ReferRuleModel;
import com.cydator.aviator.refer.helper.ReferRulesAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HowToRefer extends Fragment {
    ArrayList<ReferRuleModel> referList = new ArrayList<>();
    RecyclerView allRules;
    ProgressDialog progress;
    TextView referCodeTxt;
    LinearLayout topBody;
    RelativeLayout codeCopy;
    LinearLayout whatsapp;
    LinearLayout others;
    private FirebaseFunctions mFunctions;
    ReferRulesAdapter referRulesAdapter;

    /**
     * Factory used in place of the constructor; it passes no arguments to the fragment.
     */
    public static HowToRefer newInstance() {
        return new HowToRefer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_how_to_refer, container, false);

        // Callables are resolved in the "asia-south1" region, and checkData relies on that.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        progress = Common.progress(getContext());
        allRules = root.findViewById(R.id.all_rules);
        topBody = root.findViewById(R.id.show_body);
        referCodeTxt = root.findViewById(R.id.refer_code);
        codeCopy = root.findViewById(R.id.refer_code_copy);
        whatsapp = root.findViewById(R.id.share_whatsapp);
        others = root.findViewById(R.id.share_others);

        // Called with the fixed subcollection name "data"; getReferRules instead reads the name
        // from the "type" field of the "referRules" document.
        getTable("data");
        // "not_set" means no code has been stored yet. Once getReferCode has stored a code through
        // Common.setReferLink, the else branch shows the stored value without a network call.
        if (Common.getReferLink(getContext()).equals("not_set")) {
            getReferCode();
        } else
            referCodeTxt.setText(Common.getReferLink(getContext()));

        codeCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() returns null once the fragment is detached, so the copy is skipped
                // then. The copied text is the stored link, not the contents of the text view.
                Context mContext = getActivity();
                if (null != mContext) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Refer Code", Common.getReferLink(mContext));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "Number copied!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickWhatsApp();
            }
        });

        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                othersShare();
            }
        });

        return root;
    }

    /**
     * Reads the "referRules" document: status "enable" loads the subcollection named by its "type"
     * field, and any other status hides the list. Both fields must be present, because toString()
     * is called on them directly.
     */
    private void getReferRules() {
        FirebaseFirestore.getInstance()
                .collection("notification").document("referRules")
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.get("status").toString().equals("enable")) {
                            String type = documentSnapshot.get("type").toString();
                            getTable(type);
                        } else {
                            allRules.setVisibility(View.GONE);
                        }

                    }
                });
    }

    private void getTable(String type) {
        // A non-empty cached list wins and returns early, so Firestore is not queried while the
        // cache holds rules, and the type argument is ignored in that case. Any parse error is
        // swallowed and falls through to the network fetch.
        try {
            String json = OfflineData.getJsonList(getContext(), OfflineData.REFER_LIST);
            if (json != null && !json.isEmpty()) {
                Type listType = new TypeToken<ArrayList<ReferRuleModel>>() {
                }.getType();

                ArrayList<ReferRuleModel> savedList = new Gson().fromJson(json, listType);

                if (savedList != null && !savedList.isEmpty()) {
                    allRules.setLayoutManager(new LinearLayoutManager(getContext()));
                    referRulesAdapter = new ReferRulesAdapter(savedList, getContext());
                    allRules.setAdapter(referRulesAdapter);
                    return;
                }
            }
        } catch (Exception e) {
        }


        // Rules come from notification/aviatorRefer/<type>, ordered by each document's "sort"
        // field.
        FirebaseFirestore.getInstance()
                .collection("notification").document("aviatorRefer")
                .collection(type)
                .orderBy("sort")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        ArrayList<ReferRuleModel> referRuleModelArrayList = new ArrayList<>();

                        for (QueryDocumentSnapshot item : documentSnapshots) {
                            ReferRuleModel model = item.toObject(ReferRuleModel.class);
                            referRuleModelArrayList.add(model);

                            // The adapter is built and the cache written only when the list
                            // reaches the snapshot's size, which is after the last document. For
                            // example, with 4 documents this runs once, on the 4th. An empty
                            // result sets no adapter and writes no cache.
                            if (referRuleModelArrayList.size() == documentSnapshots.size()) {
                                allRules.setLayoutManager(new LinearLayoutManager(getContext()));
                                referRulesAdapter = new ReferRulesAdapter(referRuleModelArrayList, getContext());
                                allRules.setAdapter(referRulesAdapter);

                                String jsonResult = new Gson().toJson(referRuleModelArrayList);
                                OfflineData.saveJsonList(getContext(), OfflineData.REFER_LIST, jsonResult);
                            }

                        }
                    }
                });
    }

    public void getReferCode() {
        // The dialog is shown without a finishing check here, and both callbacks below dismiss it.
        progress.show();
        checkData()
                .addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> stringObjectMap) {
                        // The callable's map is expected to hold a string "status" and, when that
                        // is "done", a string "referCode".
                        String status = (String) stringObjectMap.get("status");
                        progress.dismiss();
                        // Only a "done" status stores and shows the code.
                        if (status.equals("done")) {
                            String referCode = (String) stringObjectMap.get("referCode");
                            Common.setReferLink(getContext(), referCode);
                            referCodeTxt.setText(referCode);

                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progress.dismiss();
                        // Failures are only logged: nothing is stored, and the text view keeps its
                        // previous value.
                        Log.d("hello_Aaa", e.getMessage());
                    }
                });
    }

    private void onClickWhatsApp() {
        // The message embeds the domain from the current settings and the stored referral code,
        // which may still read "not_set" if no code has been fetched.
        String domain = Common.currentSetting(getContext()).getDomain();
        String text = "\ud83d\ude80 Ready to win big with Aviator Pro? \u2708\ufe0f\n\n" +
                "Join now for exciting games and Real Cash prizes! \ud83d\udcb0\n\n" +
                "\u2705 Welcome Bonus Included \ud83c\udf81\n" +
                "\ud83d\udd17 Play here: " + domain + "\n" +
                "\ud83c\udf9f Referral Code: " + Common.getReferLink(getContext());


        PackageManager pm = getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // getPackageInfo throws NameNotFoundException when the package is absent; control then
            // jumps to the catch, which shows a toast instead of sharing.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            // Because setPackage names a single app, the chooser offers only that app.
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void othersShare() {
        String domain = Common.currentSetting(getContext()).getDomain();
        String text = "\ud83d\ude80 Ready to win big with Aviator Pro? \u2708\ufe0f\n\n" +
                "Join now for exciting games and Real Cash prizes! \ud83d\udcb0\n\n" +
                "\u2705 Welcome Bonus Included \ud83c\udf81\n" +
                "\ud83d\udd17 Play here: " + domain + "\n" +
                "\ud83c\udf9f Referral Code: " + Common.getReferLink(getContext());

        // Unlike onClickWhatsApp, no package is set, so any app that accepts plain text is
        // offered, and a subject line is added.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareSub = "Aviator Gaming App";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, "Aviator Gaming App"));
    }

    /**
     * Calls "avSignUpData" with an empty argument map, and the continuation casts the result data
     * to a map. task.getResult() rethrows any call failure, so getReferCode's failure listener
     * runs.
     */
    private Task<Map<String, Object>> checkData() {
        Map<String, Object> data = new HashMap<>();
        return mFunctions.getHttpsCallable("avSignUpData").call(data).continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
            @Override
            public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {

                return (Map<String, Object>) task.getResult().getData();

            }
        });

    }

}
