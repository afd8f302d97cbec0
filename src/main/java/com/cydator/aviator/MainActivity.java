/*
 * Hosting activity for the main screens: bottom navigation swaps fragments into one frame
 * container, and a back-stack listener maps the shown fragment's class back to a tab. During
 * creation it also fetches the messaging token and writes it, with the app version, to the
 * signed-in user's account document, and on Android 13+ it requests notification permission when
 * notifications are off. Static fields expose the live instance and its navigation view, so other
 * code can switch to the wallet tab. Only the instance that set those fields clears them, when it
 * is destroyed.
 */
package com.cydator.aviator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydator.aviator.addPayment.SelectAmount;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.common.CustomProgress;
import com.cydator.aviator.profile.AccountWallet;
import com.cydator.aviator.refer.HowToRefer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    FrameLayout frame;
    /**
     * Static so that openWallet can reach it without an instance; set in onCreate and nulled in
     * onDestroy only when this instance is the current one.
     */
    static BottomNavigationView bottomNavigationView;

    CircleImageView profile;
    TextView profileName;
    TextView profileId;
    TextView profileTaka;

    private FirebaseFunctions mFunctions;
    /**
     * Set twice in onCreate; it holds the most recently created instance until that instance is
     * destroyed.
     */
    public static Activity mainActivity;
    CustomProgress progress;
    LinearLayout profileSection;
    LinearLayout depositCashLayout;
    RelativeLayout homeProfileLayout;
    ListenerRegistration registration;

    AppBarLayout appbar;

    CardView addMoneySection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing true keeps the content laid out inside the system bars instead of drawing behind
        // them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_main);
        mainActivity = this;

        progressDialog = Common.progress(this);

        frame = findViewById(R.id.frame);
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        profile = findViewById(R.id.profile);
        profileName = findViewById(R.id.profile_name);
        profileId = findViewById(R.id.profile_id);
        profileSection = findViewById(R.id.profile_section);
        profileTaka = findViewById(R.id.profile_taka);
        depositCashLayout = findViewById(R.id.deposit_cash_layout);
        homeProfileLayout = findViewById(R.id.home_profile_layout);
        appbar = findViewById(R.id.appbar);
        addMoneySection = findViewById(R.id.add_money_section);

        mFunctions = FirebaseFunctions.getInstance("asia-south1");

        mainActivity = this;

        progress = new CustomProgress(this);

        // The activity's own profile header stays hidden; the Home fragment binds its own profile
        // views.
        homeProfileLayout.setVisibility(View.GONE);

        // Maps the fragment now in the frame to its tab. setSelectedItemId fires the item listener
        // too, but handleNavigation then finds the matching class already shown and creates
        // nothing, so the two listeners do not loop.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);

            if (fragment instanceof Home) {
                updateBottomNavigationViewSelection(R.id.home);
            } else if (fragment instanceof HowToRefer) {
                updateBottomNavigationViewSelection(R.id.refer);
            } else if (fragment instanceof SelectAmount) {
                updateBottomNavigationViewSelection(R.id.add_cash);
            } else if (fragment instanceof AccountWallet) {
                updateBottomNavigationViewSelection(R.id.wallet);
            }

        });

        // Returning true lets the item show as selected; handleNavigation decides whether a new
        // fragment is actually needed.
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                handleNavigation(item.getItemId());
                return true;
            }
        });

        // Open the default fragment
        openFragment(Home.newInstance());

        profile = findViewById(R.id.profile);


        // The token is fetched asynchronously. On failure the literal "default" is written
        // instead, so the app version is still recorded.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        sendRegistrationToServer(token);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        sendRegistrationToServer("default");
                    }
                });


        // Ask for the notification permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The prompt appears only while notifications are disabled. Request code 22 identifies
            // this request in the permission result callback.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS}, 22);
            }
        }
    }

    /**
     * Besides moving the highlight, this fires the item listener and therefore handleNavigation.
     */
    private void updateBottomNavigationViewSelection(int itemId) {
        bottomNavigationView.setSelectedItemId(itemId);
    }

    /**
     * A new fragment is created only when the shown one is of a different class, so reselecting
     * the current tab does nothing. An id not listed here leaves targetFragment null, and nothing
     * opens.
     */
    private void handleNavigation(int itemId) {
        // Initialize targetFragment to null
        Fragment targetFragment = null;

        // Get the current fragment from the container
        Fragment currentFragmentInContainer = getSupportFragmentManager().findFragmentById(R.id.frame);

        // Determine the target fragment based on the selected item
        if (itemId == R.id.home) {
            if (!(currentFragmentInContainer instanceof Home)) {
                targetFragment = Home.newInstance();
            }
        } else if (itemId == R.id.add_cash) {
            if (!(currentFragmentInContainer instanceof SelectAmount)) {
                targetFragment = SelectAmount.newInstance();
            }
        } else if (itemId == R.id.wallet) {
            if (!(currentFragmentInContainer instanceof AccountWallet)) {
                targetFragment = AccountWallet.newInstance();
            }
        } else if (itemId == R.id.refer) {
            if (!(currentFragmentInContainer instanceof HowToRefer)) {
                targetFragment = HowToRefer.newInstance();
            }
        }

        // If a new fragment was created, open it
        if (targetFragment != null) {
            openFragment(targetFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a newer instance has already taken over the static fields, this older one leaves them
        // alone, so its teardown cannot null out references the live screen still uses.
        if (mainActivity == this) {
            mainActivity = null;
            bottomNavigationView = null;
        }
    }

    /**
     * Skipped when no user is signed in. Firestore update fails on a missing document, and the
     * returned task is not observed here. The version goes in as a string, for example version
     * code 12 is stored as "12".
     */
    private void sendRegistrationToServer(String token) {
        Map<String, Object> data = new HashMap<>();
        data.put("appVersion", "" + getVersionCode());
        data.put("deviceToken", token);

        // Save the token to the database
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseFirestore.getInstance()
                    .collection("av_account")
                    .document(FirebaseAuth.getInstance().getUid())
                    .update(data);
        }
    }


    /**
     * Falls back to 0 when the package lookup throws. It reads the int versionCode field of the
     * package info.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (registration != null) {
            // Remove any previous snapshot listener
            registration.remove();
        }
    }

    /**
     * Open fragment with current activity frame
     *
     * @param fragment fragment
     */
    public void openFragment(Fragment fragment) {
        // replace without addToBackStack drops the previous fragment, so Back leaves the activity
        // rather than returning to it. commit is asynchronous and throws IllegalStateException if
        // called after the state is saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }

    /**
     * Requires a live MainActivity, since the static field is null before its onCreate and after
     * its onDestroy. The tab change goes through the item listener.
     */
    public static void openWallet() {
        bottomNavigationView.setSelectedItemId(R.id.wallet);
    }
}
