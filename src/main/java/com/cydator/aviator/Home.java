/*
 * Home screen fragment: it inflates its layout, binds views, and asynchronously fetches the
 * signed-in account's name and balance from a callable cloud function, writing them into two text
 * views when the call succeeds. Its buttons start the game activity, switch the hosting activity's
 * bottom navigation to the add-cash tab, and open a fixed channel link. The channel row is made
 * visible only when the stored setting enables it. mFunctions is assigned in onCreateView before
 * profileInfo runs, because getProfileInfo reads it.
 */
package com.cydator.aviator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.common.CustomProgress;
import com.cydator.aviator.customUI.YellowLightColor;

import java.util.HashMap;
import java.util.Map;

public class Home extends Fragment {
    CustomProgress progressDialog;
    LinearLayout addMoney;
    CardView openAviator;
    LinearLayout profileSection;
    private FirebaseFunctions mFunctions;
    private ImageView profile;
    private TextView profileName;
    private YellowLightColor profileId;
    private TextView profileTaka;
    private LinearLayout homeProfileLayout;
    RelativeLayout joinTelegram;

    public Home() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no bundle, so each call returns a fresh fragment; MainActivity's
     * handleNavigation relies on this when it swaps tabs.
     */
    public static Home newInstance() {
        return new Home();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        addMoney = view.findViewById(R.id.add_money);
        profileSection = view.findViewById(R.id.profile_section);
        openAviator = view.findViewById(R.id.ludo_main_sec);

        profileSection.setOnClickListener(v -> {

        });

        // Bound to one region, so the callable named in getProfileInfo resolves only if it is
        // deployed in that region; MainActivity and ProfileUpdate use the same region.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");

        profile = view.findViewById(R.id.profile);
        profileName = view.findViewById(R.id.profile_name);
        profileId = view.findViewById(R.id.profile_id);
        profileTaka = view.findViewById(R.id.profile_taka);
        homeProfileLayout = view.findViewById(R.id.home_profile_layout);
        joinTelegram = view.findViewById(R.id.join_telegram);

        progressDialog = new CustomProgress(getContext());


        // Load profile info
        profileInfo();

        openAviator.setOnClickListener((v) -> {
            startActivity(new Intent(getContext(), AviatorGameView.class));
        });

        // Selecting the item fires MainActivity's item listener, which swaps in the add-cash
        // fragment, so the tab highlight and the shown fragment change together.
        addMoney.setOnClickListener((view1) -> {
            // Get the BottomNavigationView from the activity
            BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
            // Set the selected item to 'add cash'
            bottomNavigationView.setSelectedItemId(R.id.add_cash);
        });

        // This line can only make the row visible and never hides it, so its hidden state when the
        // setting is off comes from the layout.
        if (Common.currentSetting(getContext()).isTelegramActive()) {
            joinTelegram.setVisibility(View.VISIBLE);
        }

        joinTelegram.setOnClickListener((view1) -> {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
            startActivity(i);
        });

        return view;
    }

    /**
     * Task listeners run on the main thread, so the views can be set directly. Each field is cast
     * to String; a value of another type throws ClassCastException, which the catch logs, leaving
     * both views unchanged.
     */
    private void profileInfo() {
        getProfileInfo()
                .addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        try {
                            // A server value such as "150" shows as 150 in the balance view; a
                            // numeric 150 would fail this cast and fall into the catch.
                            String totalAmount = (String) result.get("totalAmount");
                            String name = (String) result.get("name");
                            profileName.setText(name);
                            profileTaka.setText(totalAmount);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

    }

    /**
     * Sends an empty payload, and the callable request carries the signed-in user's credentials.
     * If the call fails, getResult inside continueWith throws, so the returned task fails with
     * that exception and reaches the failure listener instead of onSuccess.
     */
    private Task<Map<String, Object>> getProfileInfo() {

        Map<String, Object> data = new HashMap<>();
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
     * Probes for one installed package with getPackageInfo, which throws NameNotFoundException
     * when it is absent, then aims a view intent at a second package. If that package is missing
     * or startActivity throws, a plain ACTION_VIEW intent for the same link lets the system pick
     * any handler.
     */
    private void openMessenger() {
        PackageManager pm = getActivity().getPackageManager();
        String url = "https://m.me/example_page";
        try {
            // The action set here is replaced by ACTION_VIEW before the intent is started.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // Throws if the Facebook app is not installed
            pm.getPackageInfo("com.facebook.katana", 0);
            // open the link in Messenger
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setPackage("com.facebook.orca");
            sendIntent.setData(Uri.parse(url));

            try {
                startActivity(sendIntent); // in try in case Messenger can't handle it
            } catch (Exception e) {
                // start the default browser
                Intent harmlessIntent = new Intent(Intent.ACTION_VIEW);
                harmlessIntent.setData(Uri.parse(url));

                startActivity(harmlessIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // start the default browser
            Intent harmlessIntent = new Intent(Intent.ACTION_VIEW);
            harmlessIntent.setData(Uri.parse(url));

            startActivity(harmlessIntent);
        }
    }
}
