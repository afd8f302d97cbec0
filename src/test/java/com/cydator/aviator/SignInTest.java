/*
 * Drives the sign-in screens through Robolectric and checks what each step shows: toasts, which
 * section is visible, the latest alert dialog, the next started activity and the FirebaseAuth
 * user. The private helpers follow one pattern: set text on views, click a button, then idle so
 * queued callbacks finish before the assertions run. Launch tests first change fields in the
 * Firestore settings/aviator document, so the SplashScreen that starts next reads the new values.
 * Tests that need an existing account call signUp and then sign out, which sends login down the
 * password path instead of the OTP path.
 */
package com.cydator.aviator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydator.aviator.common.Common;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Launch, phone check, OTP and password sign-in, forgot password, OTP auto-fill, profile, blocked. */
public class SignInTest extends AppTest {
    /**
     * The full 11-digit form. Login.checkNumber turns the 10-digit "1712345678" into this value,
     * so tests can type either form and still compare against PHONE.
     */
    static final String PHONE = "01712345678";

    /**
     * Merges one field into the settings document. Tests call it before starting SplashScreen so
     * that the launch sees the change.
     */
    private static void settings(String field, Object value) {
        FirebaseFirestore.getInstance().collection("settings").document("aviator").update(Collections.singletonMap(field, value));
    }

    /**
     * Starts a fresh Login, types the number and taps get_otp. Idling lets the phone check finish,
     * so the caller then sees which section is showing (OTP, password or phone) or the toast or
     * dialog it raised.
     */
    private static Login login(String number) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.phone_number)).setText(number);
        login.findViewById(R.id.get_otp).performClick();
        idle();
        return login;
    }

    /**
     * Fills boxes from the left, one digit per box. An OTP shorter than four leaves the later
     * boxes empty, which is how "12" triggers the empty-OTP toast. An OTP longer than four would
     * index past the boxes array and throw.
     */
    private static void typeOtp(Login login, String otp) {
        int[] boxes = {R.id.otp_box_1, R.id.otp_box_2, R.id.otp_box_3, R.id.otp_box_4};
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) login.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
        login.findViewById(R.id.verify_otp).performClick();
        idle();
    }

    /**
     * The id names the TextInputLayout, so the text goes into its inner EditText.
     */
    private static void typePassword(Login login, String password) {
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText(password);
        login.findViewById(R.id.password_login).performClick();
        idle();
    }


    /**
     * Reads a view from the content of the most recent AlertDialog. assertNotNull fails at once
     * when no dialog was raised, instead of causing a null pointer later.
     */
    private static View dialogView(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getView().findViewById(id);
    }

    @Test
    public void launchStoresSettingsThenOpensLoginOrMainActivity() {
        // With no signed-in user, the splash stores the settings, opens Login and finishes itself.
        // After signUp, a second launch opens MainActivity instead.
        SplashScreen splash = start(SplashScreen.class);
        assertEquals("https://aviator.example", Common.currentSetting(splash).getDomain());
        nextStarted(Login.class);
        assertTrue(splash.isFinishing());

        signUp(PHONE, "secret1", "Rahim");
        start(SplashScreen.class);
        nextStarted(MainActivity.class);
    }

    @Test
    public void launchShowsUpdatePopupOrStopPopup() {
        // Setting version to 2 makes the launch show the popup with its update button visible, and
        // tapping that button opens DownloadUpdate.
        settings("version", 2L);
        start(SplashScreen.class);
        assertEquals(View.VISIBLE, dialogView(R.id.update).getVisibility());
        dialogView(R.id.update).performClick();
        nextStarted(DownloadUpdate.class);

        // With version back at 1 and status false, the same popup appears with update hidden. Only
        // cancel is left, and it finishes the splash.
        settings("version", 1L);
        settings("status", false);
        SplashScreen splash = start(SplashScreen.class);
        assertEquals(View.GONE, dialogView(R.id.update).getVisibility());
        dialogView(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launchWithoutSettingsAsksToTryAgain() throws Exception {
        // Removes the settings collection from the backend's static map by reflection, so the
        // splash finds no settings. It then toasts a retry message and stays open.
        Field collections = backend.Backend.class.getDeclaredField("collections");
        collections.setAccessible(true);
        ((Map<String, ?>) collections.get(null)).remove("settings");
        SplashScreen splash = start(SplashScreen.class);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void newNumberGetsOtpAndSignsUpIntoProfileUpdate() throws Exception {
        // The 10-digit input is accepted, and the label shows the normalised PHONE.
        Login login = login("1712345678");
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_section).getVisibility());
        assertEquals(login.getString(R.string.sms_sent_to) + PHONE, text(login, R.id.login_number_txt));

        typeOtp(login, "12");
        assertEquals("Please enter otp", ShadowToast.getTextOfLatestToast());
        // Chooses a four-digit code that is certain to differ from the last one sent.
        typeOtp(login, lastOtp(PHONE).equals("0000") ? "1111" : "0000");
        assertEquals("Wrong OTP.", ShadowToast.getTextOfLatestToast());
        // When callables are unreachable, the correct code gives a retry toast and the progress
        // dialog must be dismissed rather than left showing.
        callablesReachable(false);
        typeOtp(login, lastOtp(PHONE));
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        callablesReachable(true);

        // Once reachable again, the new number signs up into ProfileUpdate with mustSetPassword
        // true and resetPassword false, which marks first-time setup rather than a reset.
        typeOtp(login, lastOtp(PHONE));
        nextStarted(ProfileUpdate.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(Common.mustSetPassword);
        assertFalse(Common.resetPassword);
    }

    @Test
    public void phoneCheckRefusesBadInputAndWaitsAfterTooManyOtps() {
        // An empty number and a 5-digit number are refused with different toasts, and the phone
        // section stays visible.
        Login login = login("");
        assertEquals("Enter phone number.", ShadowToast.getTextOfLatestToast());
        login = login("12345");
        assertEquals("Enter valid number.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.phone_number_section).getVisibility());

        // Three init calls for this device and number come before the next check, which then shows
        // a wait dialog. The regex accepts timer text from 09:00 to 10:59, allowing for ticks
        // between showing the dialog and reading it.
        for (int i = 0; i < 3; i++) {
            call("avSignUpPhoneCheck", "deviceId", deviceId(), "method", "init", "phone", PHONE);
        }
        login("01712345678");
        assertTrue(((TextView) dialogView(R.id.timer)).getText().toString().matches("(09|10):\\d\\d"));
    }

    @Test
    public void checkNumberNormalisesOrRefuses() {
        // 11 digits starting "01" pass unchanged, and 10 digits starting "1" get a leading 0.
        // Anything else returns the literal "error" rather than null or an exception: 11 digits
        // starting "11", 10 digits starting "2", 12 digits, or empty input.
        assertEquals(PHONE, Login.checkNumber(PHONE));
        assertEquals(PHONE, Login.checkNumber("1712345678"));
        assertEquals("error", Login.checkNumber("11712345678"));
        assertEquals("error", Login.checkNumber("2712345678"));
        assertEquals("error", Login.checkNumber("017123456789"));
        assertEquals("error", Login.checkNumber(""));
    }

    @Test
    public void passwordSignsInAndWrongPasswordsLockForAWhile() {
        signUp(PHONE, "secret1", "Rahim");
        FirebaseAuth.getInstance().signOut();
        Login login = login(PHONE);
        // A registered number goes to the password section, whose label is the sub_account string
        // followed by the number.
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_section).getVisibility());
        assertEquals(login.getString(R.string.sub_account) + PHONE, text(login, R.id.login_number_pass));

        typePassword(login, "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        typePassword(login, "wrong12");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        typePassword(login, "secret1");
        nextStarted(MainActivity.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // Three wrong passwords on a new Login show a lock timer of 04:xx or 05:xx. While it runs,
        // even the correct password leaves no signed-in user.
        FirebaseAuth.getInstance().signOut();
        login = login(PHONE);
        for (int i = 0; i < 3; i++) {
            typePassword(login, "wrong12");
        }
        assertTrue(((TextView) dialogView(R.id.timer)).getText().toString().matches("0[45]:\\d\\d"));
        typePassword(login, "secret1");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void newDeviceConfirmsByOtpThenOpensMainActivity() {
        signUp(PHONE, "secret1", "Rahim");
        FirebaseAuth.getInstance().signOut();
        // Changing ANDROID_ID makes the same account look as if it is on another device. The
        // correct password then asks for an OTP instead of signing in, and only that OTP completes
        // the sign-in.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "another-phone");
        Login login = login(PHONE);
        typePassword(login, "secret1");
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_section).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        typeOtp(login, lastOtp(PHONE));
        nextStarted(MainActivity.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void forgotPasswordResetsThroughOtpAndProfileUpdate() {
        signUp(PHONE, "secret1", "Rahim");
        FirebaseAuth.getInstance().signOut();
        Login login = login(PHONE);
        // Runs the phone check five more times through change_number. After that, forgot_password
        // still reaches the OTP section.
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.change_number).performClick();
            login.findViewById(R.id.get_otp).performClick();
            idle();
        }
        login.findViewById(R.id.forgot_password).performClick();
        idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_section).getVisibility());
        typeOtp(login, lastOtp(PHONE));
        // Robolectric records started activities but does not launch them, so the returned intent
        // is passed to start by hand. The reset arrives with resetPassword set.
        Intent intent = nextStarted(ProfileUpdate.class);
        assertTrue(Common.resetPassword);

        ProfileUpdate profile = start(ProfileUpdate.class, intent);
        // In reset mode the name field is hidden. Saving only the new password leaves the stored
        // name as "Rahim".
        assertEquals(View.GONE, profile.findViewById(R.id.name_section).getVisibility());
        ((EditText) profile.findViewById(R.id.password)).setText("newpass1");
        ((EditText) profile.findViewById(R.id.confirm_password)).setText("newpass1");
        profile.findViewById(R.id.update_profile).performClick();
        idle();
        nextStarted(MainActivity.class);
        assertEquals("Rahim", call("avAccountInfo").get("name"));

        // The new password now signs in, so it replaced "secret1".
        FirebaseAuth.getInstance().signOut();
        typePassword(login(PHONE), "newpass1");
        nextStarted(MainActivity.class);
    }

    @Test
    public void smsRetrieverBroadcastFillsTheBoxesAndSignsIn() {
        Login login = login(PHONE);
        // Builds the broadcast the SMS Retriever API delivers: a SUCCESS status and a message that
        // contains the code. Login puts that code into the boxes and verifies it without a tap.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your Aviator code is " + lastOtp(PHONE) + "\nFA+9qCX9VSu");
        login.sendBroadcast(sms);
        idle();
        assertEquals(lastOtp(PHONE), login.getOtpFromBoxes());
        nextStarted(ProfileUpdate.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void profileUpdateRefusesBadFormsThenSetsNameAndPassword() {
        Login login = login(PHONE);
        typeOtp(login, lastOtp(PHONE));
        // ProfileUpdate reached from a sign-up shows the name section.
        ProfileUpdate profile = start(ProfileUpdate.class, nextStarted(ProfileUpdate.class));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.name_section).getVisibility());
        // Each row holds name, password, confirm and the expected toast. The rows cover a
        // mismatch, a password under six characters, and an empty name whose passwords are valid.
        String[][] forms = {{"Karim", "secret1", "secret2", "Password not match."},
                {"Karim", "12345", "12345", "Password requires 6 characters minimum."},
                {"", "secret1", "secret1", "Enter your name."}};
        for (String[] form : forms) {
            ((EditText) profile.findViewById(R.id.profile_name)).setText(form[0]);
            ((EditText) profile.findViewById(R.id.password)).setText(form[1]);
            ((EditText) profile.findViewById(R.id.confirm_password)).setText(form[2]);
            profile.findViewById(R.id.update_profile).performClick();
            idle();
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) profile.findViewById(R.id.profile_name)).setText("Karim");
        profile.findViewById(R.id.update_profile).performClick();
        idle();
        nextStarted(MainActivity.class);
        assertFalse(Common.mustSetPassword);
        assertEquals("Karim", call("avAccountInfo").get("name"));
    }

    @Test
    public void blockedAccountOpensBlockUser() {
        String uid = signUp(PHONE, "secret1", "Rahim");
        // Marking the account "block" makes the phone check route to BlockUser. Its window shows
        // the banned text exactly once.
        updateAccount(uid, "status", "block");
        FirebaseAuth.getInstance().signOut();
        login(PHONE);
        BlockUser block = start(BlockUser.class, nextStarted(BlockUser.class));
        ArrayList<View> shown = new ArrayList<>();
        block.getWindow().getDecorView().findViewsWithText(shown, block.getString(R.string.banned), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
