/*
 * Drives the withdraw screens under Robolectric against the backend's callables and Firestore. It
 * covers amount entry and method choice, the number screen's branches on each server answer, and
 * confirmation that debits winnings and records a withdrawal. It then checks that leaving the
 * receipt closes the flow, and covers the history, transaction list and details screens. Most
 * tests start from richUser's 5000 winning taka and create withdrawals through withdrawNow. They
 * then rewrite dates, methods or statuses by transaction id with setByTrx, so order, formatting
 * and colours can be asserted against the fixed time DEC28. Each click is followed by idle() so
 * that callbacks, dialogs and toasts settle before the assertions read them.
 */
package com.cydator.aviator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydator.aviator.common.Common;
import com.cydator.aviator.profile.Transaction.BattleTransactionDetails;
import com.cydator.aviator.profile.TransactionList;
import com.cydator.aviator.withdraw.SelectBkashWithdrawNumber;
import com.cydator.aviator.withdraw.SelectNagadWithdrawNumber;
import com.cydator.aviator.withdraw.Withdraw;
import com.cydator.aviator.withdraw.WithdrawDone;
import com.cydator.aviator.withdraw.WithdrawHistory;
import com.cydator.aviator.withdraw.WithdrawProcess;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class WithdrawTest extends AppTest {
    /** 2026-12-28 15:30 local: its week year is 2027, its calendar year 2026. */
    static final long DEC28 = new GregorianCalendar(2026, 11, 28, 15, 30, 0).getTimeInMillis();

    @Test
    public void withdrawShowsBalanceAndEnabledMethodsAndChecksAmount() throws Exception {
        String uid = richUser();
        // With the account's bkash flag false, only the bkash method is hidden and nagad stays
        // visible.
        updateAccount(uid, "bkash", false);
        Withdraw withdraw = start(Withdraw.class);
        assertEquals("5000", text(withdraw, R.id.winning_money));
        assertEquals(View.GONE, withdraw.findViewById(R.id.bkash_cashout_method).getVisibility());
        View nagad = withdraw.findViewById(R.id.nagad_payment_method);
        assertEquals(View.VISIBLE, nagad.getVisibility());
        EditText amount = withdraw.findViewById(R.id.amount);

        // The checks run in order. An empty amount gives the Invalid Amount dialog, 299 gives the
        // minimum dialog and starts nothing, and only then is a valid amount tried.
        nagad.performClick();
        idle();
        assertDialog("Invalid Amount", "Please enter amount to withdraw");
        amount.setText("299");
        nagad.performClick();
        idle();
        assertDialog("Minimum Withdraw", "Minimum withdraw limit is 300");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Surrounding spaces are accepted, and the trimmed "300" is what reaches
        // Common.withdrawAmount for the number screen to read.
        amount.setText(" 300 ");
        nagad.performClick();
        idle();
        nextStarted(SelectNagadWithdrawNumber.class);
        assertEquals("300", Common.withdrawAmount);

        withdraw.findViewById(R.id.withdraw_history).performClick();
        nextStarted(WithdrawHistory.class);

        // After a failed load, the latest dialog must not be left showing on the freshly opened
        // screen.
        callablesReachable(false);
        start(Withdraw.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bkashNumberScreenRoutesOnTheServersAnswer() throws Exception {
        numberScreenBranches(SelectBkashWithdrawNumber.class, "bkash");
    }

    @Test
    public void nagadNumberScreenRoutesOnTheServersAnswer() throws Exception {
        numberScreenBranches(SelectNagadWithdrawNumber.class, "nagad");
    }

    /**
     * Shared by both methods because the number screens route the same way. The steps depend on
     * order: local checks come first, then the balance check, then the version gate, then
     * acceptance, then a repeat while that request is pending, and last a failing call.
     */
    private void numberScreenBranches(Class<? extends Activity> type, String method) throws Exception {
        String uid = richUser();
        Activity screen = start(type);
        EditText number = screen.findViewById(R.id.number);
        View submit = screen.findViewById(R.id.withdraw_request);

        Common.withdrawAmount = "500";
        // A number starting with 2 is refused locally. "1712345678" passes and is later stored as
        // "01712345678", so the field takes the digits after the leading 0.
        number.setText("2712345678");
        submit.performClick();
        idle();
        assertEquals("Please enter valid number.", ShadowToast.getTextOfLatestToast());
        number.setText("1712345678");
        // An empty Common.withdrawAmount is caught with a toast before any dialog or screen.
        Common.withdrawAmount = "";
        submit.performClick();
        idle();
        assertEquals("Please enter your amount.", ShadowToast.getTextOfLatestToast());

        // 9000 is above the 5000 winnings, so the refusal dialog quotes that balance.
        Common.withdrawAmount = "9000";
        submit.performClick();
        idle();
        assertDialog("Insufficient balance", "Your winning balance is 5000 taka.");

        // An appVersion of 0 opens DownloadUpdate while 1 lets the request through, so these two
        // values sit on either side of the version the backend requires.
        updateAccount(uid, "appVersion", 0L);
        Common.withdrawAmount = "500";
        submit.performClick();
        idle();
        nextStarted(DownloadUpdate.class);

        updateAccount(uid, "appVersion", 1L);
        submit.performClick();
        idle();
        // The figures follow a 2 percent charge: 500 gives a charge of 10 and a total of 490 (500
        // − 10).
        Intent process = nextStarted(WithdrawProcess.class);
        assertEquals("10", process.getStringExtra("transaction_charge"));
        assertEquals("500", process.getStringExtra("amount"));
        assertEquals("490", process.getStringExtra("total"));
        assertEquals(method, process.getStringExtra("method"));
        // Both ids must be non-empty, because WithdrawProcess refuses a confirmation without them,
        // as confirmingWithoutIdsIsRefused shows.
        assertFalse(process.getStringExtra("process_id").isEmpty());
        assertFalse(process.getStringExtra("task_id").isEmpty());
        assertEquals("01712345678", Common.savedNumber.getNumber());

        // a second request while the first is pending: the server answers 99999 with the wait
        submit.performClick();
        idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The timer shows minutes and seconds of the remaining wait. The wait starts near five
        // minutes, so either 04 or 05 is accepted as time passes.
        assertTrue(((TextView) wait.findViewById(R.id.timer)).getText().toString().matches("0[45]:\\d\\d"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // When the call fails, the user sees the generic toast and no dialog is left showing.
        callablesReachable(false);
        submit.performClick();
        idle();
        assertEquals("Something wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void confirmingRecordsTheWithdrawalAndLeavingTheReceiptClosesTheFlow() throws Exception {
        String uid = richUser();
        Withdraw withdraw = start(Withdraw.class);
        ((EditText) withdraw.findViewById(R.id.amount)).setText("1000");
        withdraw.findViewById(R.id.bkash_cashout_method).performClick();
        idle();
        // The recorded intent of each step is launched as the real next screen, so extras are
        // carried through the flow exactly as the app sends them.
        SelectBkashWithdrawNumber numberScreen = start(SelectBkashWithdrawNumber.class, nextStarted(SelectBkashWithdrawNumber.class));
        ((EditText) numberScreen.findViewById(R.id.number)).setText("1712345678");
        numberScreen.findViewById(R.id.withdraw_request).performClick();
        idle();
        WithdrawProcess process = start(WithdrawProcess.class, nextStarted(WithdrawProcess.class));
        assertEquals("01712345678", text(process, R.id.phone_number));
        assertEquals("৳ 1000", text(process, R.id.amount));
        // 2 percent of 1000 is 20, leaving 980 as the total.
        assertEquals("৳ 20", text(process, R.id.charge));
        assertEquals("৳ 980", text(process, R.id.total));
        // A failed confirmation keeps the screen open. The same click then succeeds once calls
        // work again, so the failure did not use up the pending request.
        callablesReachable(false);
        process.findViewById(R.id.submit_otp).performClick();
        idle();
        assertEquals("Something wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(process.isFinishing());
        callablesReachable(true);

        process.findViewById(R.id.submit_otp).performClick();
        idle();
        assertTrue(process.isFinishing());
        Intent receipt = nextStarted(WithdrawDone.class);
        WithdrawDone done = start(WithdrawDone.class, receipt);
        // Only the amount is deducted from winnings (5000 − 1000); the charge is not taken on top.
        assertEquals("4000", call("avAccountInfo").get("winningAmount"));
        // Exactly one withdraw document and one transaction document must exist, linked by the
        // same transactionId, and the transaction's method is the chosen method with "_out"
        // appended.
        List<DocumentSnapshot> withdrawals = docs("withdraw", "uid", uid);
        assertEquals(1, withdrawals.size());
        String trxId = (String) withdrawals.get(0).get("transactionId");
        assertEquals("1000", withdrawals.get(0).get("amount"));
        assertEquals("01712345678", withdrawals.get(0).get("number"));
        List<DocumentSnapshot> transactions = docs("transaction", "uid", uid);
        assertEquals(1, transactions.size());
        assertEquals(trxId, transactions.get(0).get("transactionId"));
        assertEquals("bkash_out", transactions.get(0).get("method"));
        assertEquals("Withdraw ID: " + trxId, text(done, R.id.withdraw_id));
        assertEquals("৳ 1000", text(done, R.id.total_amount));
        assertEquals("৳ 20", text(done, R.id.transfer_charge));
        assertEquals("bkash", text(done, R.id.method));

        // Backing out of the receipt finishes every screen of the flow, including Withdraw and the
        // number screen started before it.
        done.onBackPressed();
        assertTrue(done.isFinishing());
        assertTrue(withdraw.isFinishing());
        assertTrue(numberScreen.isFinishing());

        // The same receipt intent is relaunched over fresh flow screens to show that the
        // back_to_wallet button closes them in the same way as back does.
        Withdraw again = start(Withdraw.class);
        SelectNagadWithdrawNumber nagad = start(SelectNagadWithdrawNumber.class);
        WithdrawDone doneAgain = start(WithdrawDone.class, receipt);
        doneAgain.findViewById(R.id.back_to_wallet).performClick();
        assertTrue(doneAgain.isFinishing());
        assertTrue(again.isFinishing());
        assertTrue(nagad.isFinishing());
    }

    @Test
    public void confirmingWithoutIdsIsRefused() {
        richUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawProcess.class)
                .putExtra("amount", "500").putExtra("method", "bkash");
        WithdrawProcess process = start(WithdrawProcess.class, intent);
        process.findViewById(R.id.submit_otp).performClick();
        idle();
        assertEquals("Invalid request", ShadowToast.getTextOfLatestToast());
        assertFalse(process.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("5000", call("avAccountInfo").get("winningAmount"));
    }

    @Test
    public void withdrawHistoryListsTheUsersWithdrawalsNewestFirst() {
        // Karim's nagad withdrawal belongs to another account. It must not appear, so the list
        // holds only the three rows of the user signed in by richUser.
        signUp("01812345678", "secret2", "Karim");
        updateAccount(FirebaseAuth.getInstance().getUid(), "winningAmount", 5000L);
        withdrawNow("nagad");
        richUser();
        String[] trx = {withdrawNow("bkash"), withdrawNow("nagad"), withdrawNow("bkash")};
        // The dates are set two days before, exactly at, and one day before DEC28. This reverses
        // the creation order of trx[0] and trx[2], so the expected order can only come from the
        // date field.
        setByTrx("withdraw", trx[0], "date", new Timestamp(DEC28 / 1000 - 2 * 86400, 0), "status", "pending");
        setByTrx("withdraw", trx[1], "date", new Timestamp(DEC28 / 1000, 0), "status", "complete");
        setByTrx("withdraw", trx[2], "date", new Timestamp(DEC28 / 1000 - 86400, 0), "status", "failed");

        WithdrawHistory history = start(WithdrawHistory.class);
        RecyclerView list = history.findViewById(R.id.withdraw_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = row(list, 0), middle = row(list, 1), oldest = row(list, 2);
        assertEquals(trx[1], text(newest, R.id.trnx_id));
        // The date is shown as day/month/two-digit year with a 12-hour clock, in local time.
        assertEquals("28/12/26 03:30 PM", text(newest, R.id.date));
        assertEquals("complete", text(newest, R.id.status));
        assertEquals(Color.parseColor("#ffffff"), ((TextView) newest.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals(trx[2], text(middle, R.id.trnx_id));
        assertEquals(Color.parseColor("#FA3859"), ((TextView) middle.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals(trx[0], text(oldest, R.id.trnx_id));
        // The oldest row is a 300 taka withdrawal, whose 2 percent charge is 6.
        assertEquals("৳300", text(oldest, R.id.amount));
        assertEquals("Charge: ৳6", text(oldest, R.id.charge));
        assertEquals(R.drawable.nagad_only_logo, logo(newest.findViewById(R.id.cash_icon)));
        assertEquals(R.drawable.bkash_logo, logo(oldest.findViewById(R.id.cash_icon)));

        // the failed row's holder reused for the pending row
        int pendingColor = ((TextView) oldest.findViewById(R.id.status)).getCurrentTextColor();
        // The failed row's holder (red) is rebound to the pending row. It must take the pending
        // row's colour, so the adapter has to set the colour for every status, not only for
        // failed.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(middle), 2);
        assertEquals(pendingColor, ((TextView) middle.findViewById(R.id.status)).getCurrentTextColor());
    }

    @Test
    public void transactionListPagesNewestFirstAndOpensDetails() {
        richUser();
        List<String> newestFirst = new ArrayList<>();
        // This loop builds 11 transactions one minute apart, with i = 10 at DEC28 and i = 0 ten
        // minutes earlier. Inserting each id at index 0 leaves newestFirst in descending date
        // order.
        for (int i = 0; i < 11; i++) {
            String trx = withdrawNow("bkash");
            setByTrx("transaction", trx, "date", DEC28 - (10 - i) * 60000L);
            newestFirst.add(0, trx);
        }
        TransactionList screen = start(TransactionList.class);
        RecyclerView list = screen.findViewById(R.id.all_transaction);
        // Only the first page of 10 loads at first; the eleventh transaction, the oldest, waits
        // for paging.
        assertEquals(10, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("Trans ID: " + newestFirst.get(0), text(newest, R.id.trnx_id));
        assertEquals("03:30:00 PM 28/12/26", text(newest, R.id.date));
        // Outgoing amounts carry a minus sign before the taka sign.
        assertEquals("- ৳300", text(newest, R.id.amount));
        newest.findViewById(R.id.details).performClick();
        Intent details = nextStarted(BattleTransactionDetails.class);
        // The details screen receives the Firestore document id, not the transaction id shown in
        // the row.
        assertEquals(byTrx("transaction", newestFirst.get(0)).getId(), details.getStringExtra("transactionID"));

        // the end reached twice before the next page arrives
        row(list, 9);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
        // After two seconds of looper time the list must hold exactly 11 rows. Reaching the end
        // twice must not load the next page twice or add duplicates.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Trans ID: " + newestFirst.get(10), text(row(list, 10), R.id.trnx_id));
    }

    @Test
    public void transactionDetailsLabelByMethodAndType() {
        richUser();
        String trx = withdrawNow("nagad");
        setByTrx("transaction", trx, "date", DEC28);
        String id = byTrx("transaction", trx).getId();
        BattleTransactionDetails details = details(id);
        assertEquals("Withdraw", text(details, R.id.in_out));
        assertEquals("300", text(details, R.id.amount));
        assertEquals("Withdraw to 01712345678", text(details, R.id.name));
        assertEquals("28/12/26", text(details, R.id.date));
        assertEquals("03:30:00 PM", text(details, R.id.time));
        assertEquals(trx, text(details, R.id.transaction_id));

        // Each entry is a method, a type and the expected label. "game" is listed with both types
        // because its label depends on whether the type is in or out.
        String[][] labels = {{"bkash_in", "in", "Deposit"}, {"bkash_out", "out", "Withdraw"}, {"nagad_in", "in", "Deposit"},
                {"game", "in", "Winning Game"}, {"token", "in", "Token Reward"}, {"reward", "in", "Bonus Reward"},
                {"ludo_battle_refund", "in", "Game Refund"}, {"msl", "in", "MSL Transfer"}, {"game", "out", "Join Fee"}};
        for (String[] label : labels) {
            setByTrx("transaction", trx, "method", label[0], "type", label[1]);
            details = details(id);
            // The assertion message names the method/type pair, so a failure shows which row of
            // the table went wrong.
            assertEquals(label[0] + "/" + label[1], label[2], text(details, R.id.in_out));
        }
        // The last pair applied is game/out, which gives a white amount. Switching back to game/in
        // turns it green.
        assertEquals(Color.parseColor("#ffffff"), ((TextView) details.findViewById(R.id.amount)).getCurrentTextColor());
        setByTrx("transaction", trx, "method", "game", "type", "in");
        assertEquals(Color.parseColor("#00D047"), ((TextView) details(id).findViewById(R.id.amount)).getCurrentTextColor());
    }

    /**
     * Launches the details screen with only the document id as the "transactionID" extra, as the
     * list's details button does.
     */
    private static BattleTransactionDetails details(String id) {
        return start(BattleTransactionDetails.class, new Intent(RuntimeEnvironment.getApplication(), BattleTransactionDetails.class)
                .putExtra("transactionID", id));
    }

    /**
     * Signs up the 01712345678 user and sets 5000 winning taka on that account, which the tests'
     * balance figures rely on.
     */
    private static String richUser() {
        String uid = signUp("01712345678", "secret1", "Rahim");
        updateAccount(uid, "winningAmount", 5000L);
        return uid;
    }

    /** A 300 taka withdrawal to 01712345678 through the backend's own calls; its transaction id. */
    private static String withdrawNow(String method) {
        // Two calls in sequence. The submit answer's processId and taskId must be sent back with
        // the same amount, and the process answer's trxId identifies the created documents.
        Map<String, Object> submit = call("avWithdrawSubmitNew", "amount", "300", "number", "01712345678", "method", method);
        return (String) call("avWithdrawProcessNew", "amount", "300", "processId", submit.get("processId"),
                "taskId", submit.get("taskId")).get("trxId");
    }

    private static List<DocumentSnapshot> docs(String collection, String field, Object value) {
        // getResult is read right away, so the query's Task must already be complete when get()
        // returns; otherwise Task.getResult throws.
        return FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get().getResult().getDocuments();
    }

    private static DocumentSnapshot byTrx(String collection, String trx) {
        // Takes the first match, and throws IndexOutOfBoundsException when no document has that
        // transactionId.
        return docs(collection, "transactionId", trx).get(0);
    }

    private static void setByTrx(String collection, String trx, Object... pairs) {
        // The pairs alternate field names and values. The update's Task is not awaited, so later
        // reads depend on it having already been applied.
        FirebaseFirestore.getInstance().collection(collection).document(byTrx(collection, trx).getId()).update(fields(pairs));
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the row. Measuring and laying out at the list's current
        // exact size makes the holder for that position available now.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A position with no bound holder fails with the row number in the message.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The resource Picasso decoded into the image, waiting briefly for its background loading. */
    private static int logo(ImageView image) {
        // Up to 100 rounds, each advancing the main looper by 250 ms and sleeping 20 ms in real
        // time. That gives background decoding about two seconds of wall time to post its result.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Robolectric's shadow bitmap records the resource it was decoded from, which is compared
        // to the expected logo drawable.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /**
     * Checks the most recent dialog only. It must be showing and carry the given texts in its
     * title and message views.
     */
    private static void assertDialog(String title, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }


}
