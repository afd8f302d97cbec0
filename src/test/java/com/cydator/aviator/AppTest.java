/*
 * Gives Robolectric tests a common starting point and shared helpers. Before each test, the
 * backend is reset and the app's static screen-to-screen values are cleared. The helpers run
 * queued main-thread work, check the next started activity, call callables and edit account
 * documents directly, read one-time codes from the log, and sign up an account. call() reads
 * getResult() at once, so it relies on the backend having completed the task before returning.
 */
package com.cydator.aviator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydator.aviator.addPayment.SelectAmount;
import com.cydator.aviator.common.Common;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/**
 * Each test starts from the stand-in's seed with nobody signed in, and drives the app as a user
 * would, reaching the backend only through the Firebase client classes the app uses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Holds the backend's functions value while callables are cut off, so a later call with true
     * can put it back.
     */
    private static Object callables;

    @Before
    public void startFromSeed() {
        Backend.reset();
        // Static fields keep their values from one test to the next in the same JVM, so each is
        // set back to its starting value here.
        Common.mustSetPassword = false;
        Common.resetPassword = false;
        Common.phone = "";
        Common.withdrawAmount = "";
        Common.savedNumber = null;
        SelectAmount.winvibe_payment_amount = "";
        MainActivity.mainActivity = null;
        ShadowLog.clear();
        // Registers Picasso's content provider so that screens loading images through Picasso can
        // get its instance.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs what the main thread has queued: Task listeners and posted work. */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible.
        // idle() then lets listeners queued during those steps run before the test looks at the
        // screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app started, checked to be of the given type. */
    static Intent nextStarted(Class<? extends Activity> type) {
        // Taking the intent removes it from the queue, so each call checks the next one; if none
        // was started, the assertion fails against null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Calls a callable as the app does, as whoever is signed in. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String name, Object... pairs) {
        // getResult() only works if the task is already complete; a failed task throws here.
        return (Map<String, Object>) FirebaseFunctions.getInstance("asia-south1").getHttpsCallable(name).call(fields(pairs))
                .getResult().getData();
    }

    /** Cuts the app off from the callables, so each call fails as on a network error, or restores them. */
    static void callablesReachable(boolean reachable) throws ReflectiveOperationException {
        Field functions = Backend.class.getDeclaredField("functions");
        functions.setAccessible(true);
        if (!reachable) {
            callables = functions.get(null);
        }
        // A null static field is what makes calls fail; true writes back the value saved by the
        // last call with false.
        functions.set(null, reachable ? callables : null);
    }

    /** The last OTP the stand-in SMS gateway sent to the number. */
    static String lastOtp(String phone) {
        String otp = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmsGateway");
        for (ShadowLog.LogItem item : logs) {
            // Every log line is scanned and the last match wins, so when several codes went to one
            // number the newest is returned; with no match the result is null.
            Matcher matcher = Pattern.compile("to " + phone + ": .*\\b(\\d{4})\\b").matcher(item.msg);
            if (matcher.find()) {
                otp = matcher.group(1);
            }
        }
        return otp;
    }

    /**
     * Signs up a new account through the backend's own sign-up calls (phone check, OTP, password)
     * from this device, and leaves it signed in. Returns its uid.
     */
    static String signUp(String phone, String password, String name) {
        // The phone check's requestKey goes to the OTP check together with the code read from the
        // log. The OTP check's hashKey is then the custom token used to sign in.
        Map<String, Object> check = call("avSignUpPhoneCheck", "deviceId", deviceId(), "method", "init", "phone", phone);
        Map<String, Object> otp = call("avSignUpOtpCheck", "deviceId", deviceId(), "loginToken", "test",
                "requestKey", check.get("requestKey"), "otp", lastOtp(phone));
        FirebaseAuth.getInstance().signInWithCustomToken((String) otp.get("hashKey"));
        // The password update runs after sign-in, so it runs as the new account.
        call("avAccountPasswordUpdate", "deviceId", deviceId(), "phone", phone, "userPassword", password,
                "userName", name, "code", "");
        return FirebaseAuth.getInstance().getUid();
    }

    /** Sets fields of an account document, as the backend's operators would. */
    static void updateAccount(String uid, Object... pairs) {
        FirebaseFirestore.getInstance().collection("av_account").document(uid).update(fields(pairs));
    }

    static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> fields = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put((String) pairs[i], pairs[i + 1]);
        }
        return fields;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String deviceId() {
        String id = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // A null Android id becomes empty text, so the deviceId parameter is never null.
        return id == null ? "" : id;
    }
}
