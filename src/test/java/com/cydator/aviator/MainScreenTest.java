/*
 * Covers the signed-in main screen and the screens it leads to. Each test that needs an account
 * signs up through the backend first, then acts through views and checks Firestore documents,
 * toasts and started intents. Helpers open MainActivity the way a launch does, switch
 * bottom-navigation tabs, and force a RecyclerView to lay out so its rows can be read.
 */
package com.cydator.aviator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydator.aviator.addPayment.BkashManualPayment;
import com.cydator.aviator.addPayment.NagadManualPayment;
import com.cydator.aviator.addPayment.SelectAmount;
import com.cydator.aviator.addPayment.SelectPaymentMethod;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.common.OfflineData;
import com.cydator.aviator.model.SettingModel;
import com.cydator.aviator.profile.AccountWallet;
import com.cydator.aviator.profile.TransactionList;
import com.cydator.aviator.refer.HowToRefer;
import com.cydator.aviator.withdraw.Withdraw;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Main screen and its tabs, the game, add cash with manual deposits, and refer. */
public class MainScreenTest extends AppTest {
    /**
     * One phone number shared by all tests; each test starts from a reset backend, so signing it
     * up again never clashes.
     */
    static final String PHONE = "01712345678";

    /** Signed in, through the launch screen as the app goes. */
    private static MainActivity mainActivity() {
        // SplashScreen decides where to go. Its started intent, checked to be for MainActivity, is
        // replayed so MainActivity receives whatever extras the splash put in it.
        start(SplashScreen.class);
        return start(MainActivity.class, nextStarted(MainActivity.class));
    }

    private static Fragment tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle();
        return shown(main);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }


    private static List<String> rows(RecyclerView list, int id) {
        // A RecyclerView outside a window makes no children until it is measured and laid out. The
        // size chosen is large enough for the short lists these tests read to be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        // Only bound children are read, so rows beyond the laid-out height would be missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), id));
        }
        return rows;
    }

    /**
     * Walks every tab and checks that selecting the refer tab again keeps the same fragment and
     * that openWallet switches to the wallet. It also checks that starting the main screen wrote
     * appVersion and the messaging token to the account.
     */
    @Test
    public void mainActivitySwitchesTabsAndStoresTokenAndVersion() {
        String uid = signUp(PHONE, "secret1", "Rahim");
        MainActivity main = mainActivity();
        assertTrue(shown(main) instanceof Home);
        assertTrue(tab(main, R.id.add_cash) instanceof SelectAmount);
        assertTrue(tab(main, R.id.wallet) instanceof AccountWallet);
        Fragment refer = tab(main, R.id.refer);
        assertTrue(refer instanceof HowToRefer);
        // Reselecting refer returns the same instance, so the tab is not rebuilt on a second tap.
        assertSame(refer, tab(main, R.id.refer));
        tab(main, R.id.home);
        // openWallet is static and is called here without any reference to main.
        MainActivity.openWallet();
        idle();
        assertTrue(shown(main) instanceof AccountWallet);

        DocumentSnapshot account = FirebaseFirestore.getInstance().collection("av_account").document(uid).get().getResult();
        assertEquals("1", account.get("appVersion"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), account.get("deviceToken"));
    }

    /**
     * Balances of 100 and 50 show as 150. The telegram row follows the saved setting, and a new
     * MainActivity is started to see the changed value.
     */
    @Test
    public void homeShowsAccountAndOpensGameAndAddCash() {
        String uid = signUp(PHONE, "secret1", "Rahim");
        updateAccount(uid, "amount", 100L, "winningAmount", 50L);
        MainActivity main = mainActivity();
        View home = shown(main).getView();
        assertEquals("Rahim", text(home, R.id.profile_name));
        assertEquals("150", text(home, R.id.profile_taka));
        assertEquals(View.GONE, home.findViewById(R.id.join_telegram).getVisibility());
        // ludo_main_sec is the view that opens the game screen.
        home.findViewById(R.id.ludo_main_sec).performClick();
        nextStarted(AviatorGameView.class);
        home.findViewById(R.id.add_money).performClick();
        idle();
        assertTrue(shown(main) instanceof SelectAmount);

        SettingModel setting = Common.currentSetting(main);
        setting.setTelegramActive(true);
        Common.saveSetting(main, setting);
        main = start(MainActivity.class);
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.join_telegram).getVisibility());
    }

    /**
     * The game screen loads a URL carrying the uid and a session. A link on the game's host stays
     * in the WebView, while the lobby host returns true and finishes the screen.
     */
    @Test
    public void gameLoadsTheBackendsUrlAndClosesAtTheLobby() {
        String uid = signUp(PHONE, "secret1", "Rahim");
        AviatorGameView game = start(AviatorGameView.class);
        WebView webView = game.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://aviator.example/play?uid=" + uid + "&session="));

        // Returning false means the WebView loads the page itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://aviator.example/round/2")));
        assertFalse(game.isFinishing());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://lobby.example/home")));
        assertTrue(game.isFinishing());
    }

    /**
     * With nobody signed in, the call fails and the screen closes with the generic toast. A
     * blocked account gets the backend's own message, the wait dialog is closed and no URL is
     * loaded.
     */
    @Test
    public void gameClosesWithAToastWhenTheCallFailsOrAnswersAnError() {
        AviatorGameView game = start(AviatorGameView.class);
        assertTrue(game.isFinishing());
        assertEquals("Something wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        updateAccount(signUp(PHONE, "secret1", "Rahim"), "status", "block");
        game = start(AviatorGameView.class);
        assertTrue(game.isFinishing());
        assertEquals("Account blocked.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf((WebView) game.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Tapping the second preset fills in 500 and shows its bonus offer. Typing 50 shows the
     * minimum error at once, and proceed refuses it with a toast. Empty text is refused without
     * another toast. 700 opens the method list and is stored in SelectAmount's static amount.
     */
    @Test
    public void selectAmountOffersPresetsChecksTheMinimumAndProceeds() {
        signUp(PHONE, "secret1", "Rahim");
        MainActivity main = mainActivity();
        View page = tab(main, R.id.add_cash).getView();
        RecyclerView list = page.findViewById(R.id.list);
        assertEquals(List.of("৳100", "৳500", "৳1000"), rows(list, R.id.money));
        list.getChildAt(1).performClick();
        idle();
        assertEquals("500", text(page, R.id.amount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.offer_section).getVisibility());
        assertEquals("50 extra", text(page, R.id.extra_bonus_amount));

        EditText amount = page.findViewById(R.id.amount);
        amount.setText("50");
        // The error appears while typing, before proceed is pressed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_section).getVisibility());
        assertEquals("The minimum amount is 100 taka", text(page, R.id.minimum_payment_error));
        page.findViewById(R.id.proceed_add_Cash).performClick();
        assertEquals("Please add at least 100 Taka.", ShadowToast.getTextOfLatestToast());

        amount.setText("");
        page.findViewById(R.id.proceed_add_Cash).performClick();
        // Still only one toast, because empty input is refused without a message.
        assertEquals(1, ShadowToast.shownToastCount());
        amount.setText("700");
        page.findViewById(R.id.proceed_add_Cash).performClick();
        nextStarted(SelectPaymentMethod.class);
        assertEquals("700", SelectAmount.winvibe_payment_amount);

        // a page left and opened again: presets reach the new page only
        tab(main, R.id.home);
        list = tab(main, R.id.add_cash).getView().findViewById(R.id.list);
        rows(list, R.id.money);
        // Child 1 is the 500 preset again, so the old field would read 500 if the old page still
        // received taps.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("700", amount.getText().toString());
    }

    /**
     * Runs without sign-in after the splash screen, as on a real launch. Each method row opens its
     * own deposit screen, and turning Nagad off in the saved settings hides only its row on the
     * next start.
     */
    @Test
    public void paymentMethodRowsFollowTheSettings() {
        start(SplashScreen.class);
        SelectAmount.winvibe_payment_amount = "500";
        SelectPaymentMethod methods = start(SelectPaymentMethod.class);
        assertEquals("৳ 500", text(methods, R.id.amount));
        methods.findViewById(R.id.bkash_cashout_method).performClick();
        nextStarted(BkashManualPayment.class);
        methods.findViewById(R.id.nagad_cashout_method).performClick();
        nextStarted(NagadManualPayment.class);

        SettingModel setting = Common.currentSetting(methods);
        setting.setNagad(false);
        Common.saveSetting(methods, setting);
        methods = start(SelectPaymentMethod.class);
        assertEquals(View.VISIBLE, methods.findViewById(R.id.bkash_cashout_method).getVisibility());
        assertEquals(View.GONE, methods.findViewById(R.id.nagad_cashout_method).getVisibility());
    }

    /**
     * A bKash deposit with a new transaction id is accepted, closes both the bKash and method
     * screens and leaves one pending deposit. Reusing that id on Nagad is refused with the
     * server's message and keeps the screen open.
     */
    @Test
    public void manualDepositsAreRecordedAndEndTheFlow() {
        String uid = signUp(PHONE, "secret1", "Rahim");
        SelectAmount.winvibe_payment_amount = "500";
        // The method screen is started first so that the bKash screen has a method screen to
        // close.
        SelectPaymentMethod methods = start(SelectPaymentMethod.class);
        BkashManualPayment bkash = start(BkashManualPayment.class);
        assertEquals("৳ 500", text(bkash, R.id.amount));
        assertEquals("01700000001", text(bkash, R.id.number));
        // Confirm with an empty id only shows a toast; no deposit is sent.
        bkash.findViewById(R.id.confirm).performClick();
        assertEquals("Please enter transaction id.", ShadowToast.getTextOfLatestToast());
        ((EditText) bkash.findViewById(R.id.transaction_id)).setText("8N7A6B5C4D");
        bkash.findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deposit request received."));
        assertTrue(bkash.isFinishing());
        assertTrue(methods.isFinishing());

        NagadManualPayment nagad = start(NagadManualPayment.class);
        assertEquals("01800000002", text(nagad, R.id.number));
        ((EditText) nagad.findViewById(R.id.transaction_id)).setText("8N7A6B5C4D");
        nagad.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("This transaction id has already been used.", ShadowToast.getTextOfLatestToast());
        assertFalse(nagad.isFinishing());

        // Only the first deposit was written, with the amount as text and the method bkash.
        List<DocumentSnapshot> deposits = FirebaseFirestore.getInstance().collection("deposit").whereEqualTo("uid", uid).get().getResult().getDocuments();
        assertEquals(1, deposits.size());
        assertEquals("500", deposits.get(0).get("amount"));
        assertEquals("bkash", deposits.get(0).get("method"));
        assertEquals("pending", deposits.get(0).get("status"));
    }

    /**
     * Amounts of 100 and 400 show as deposit and winning money, and the server's total as 500; the
     * two rows start Withdraw and TransactionList.
     */
    @Test
    public void walletShowsBalancesAndOpensWithdrawAndTransactions() {
        String uid = signUp(PHONE, "secret1", "Rahim");
        updateAccount(uid, "amount", 100L, "winningAmount", 400L);
        View wallet = tab(mainActivity(), R.id.wallet).getView();
        assertEquals("৳ 500", text(wallet, R.id.total_money));
        assertEquals("৳ 100", text(wallet, R.id.deposit_cash));
        assertEquals("৳ 400", text(wallet, R.id.winning_money));
        wallet.findViewById(R.id.withdraw_money).performClick();
        nextStarted(Withdraw.class);
        wallet.findViewById(R.id.transaction_history).performClick();
        nextStarted(TransactionList.class);
    }

    /**
     * The first visit loads the rules and the refer code from the server and caches the list.
     * After a server edit and a changed saved link, the second visit still shows the cached rule
     * and the saved code. Copy puts the code on the clipboard. WhatsApp sharing shows a toast
     * until WhatsApp is installed. Both share paths then send the same text with the site link and
     * the code.
     */
    @Test
    public void referShowsRulesAndCodeFromServerThenFromCacheAndShares() {
        signUp(PHONE, "secret1", "Rahim");
        MainActivity main = mainActivity();
        View refer = tab(main, R.id.refer).getView();
        assertEquals(List.of("Share your code", "Your friend signs up", "Both get a bonus"), rows(refer.findViewById(R.id.all_rules), R.id.title));
        String code = (String) call("avSignUpData").get("referCode");
        assertEquals(code, text(refer, R.id.refer_code));
        assertNotNull(OfflineData.getJsonList(main, OfflineData.REFER_LIST));

        // Changing a rule on the server shows that the second visit reads the cache, not
        // Firestore.
        FirebaseFirestore.getInstance().collection("notification").document("aviatorRefer").collection("data").document("rule1")
                .update(Collections.singletonMap("title", "Changed on the server"));
        // The saved link is replaced so the code shown next can only come from preferences.
        Common.setReferLink(main, "CACHED");
        tab(main, R.id.home);
        refer = tab(main, R.id.refer).getView();
        assertEquals("Share your code", rows(refer.findViewById(R.id.all_rules), R.id.title).get(0));
        assertEquals("CACHED", text(refer, R.id.refer_code));

        refer.findViewById(R.id.refer_code_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CACHED", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        refer.findViewById(R.id.share_whatsapp).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        refer.findViewById(R.id.share_whatsapp).performClick();
        // The share intent is wrapped in a chooser, and the real intent is its EXTRA_INTENT extra.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("https://aviator.example") && text.contains("CACHED"));
        refer.findViewById(R.id.share_others).performClick();
        shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds a main-frame GET request with a user gesture for the given URL, enough for the game's
     * WebView client to decide by URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
