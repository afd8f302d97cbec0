// Stand-in for the app's callable Cloud Functions (its Firebase backend), which can't be had here.
// Each answer is computed from the request, the caller's account and the stored documents.
package backend;

import com.google.firebase.Timestamp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class Functions {
    static final int OTP_LIMIT = 3;
    static final long OTP_WINDOW = 10 * 60 * 1000L;
    static final long OTP_VALID = 5 * 60 * 1000L;
    static final int PASSWORD_TRIES = 3;
    static final long PASSWORD_LOCK = 5 * 60 * 1000L;
    static final long MINIMUM_WITHDRAW = 300;
    static final long WITHDRAW_CHARGE_PERCENT = 2;
    static final long WITHDRAW_HOLD = 5 * 60 * 1000L;
    static final String PHONE = "01\\d{9}";

    /** A sign-in in progress: the number, the device and the OTP last sent for it. */
    static class SignIn {
        String key = Backend.newId(24), phone, deviceId, otp, purpose;
        long otpSentAt;
    }

    private final Map<String, SignIn> signIns = new LinkedHashMap<>();
    private final Map<String, List<Long>> otpSends = new HashMap<>();
    private final Map<String, Map<String, Object>> withdrawals = new HashMap<>();

    Object call(String name, Map<String, Object> data, String uid) throws Exception {
        switch (name) {
            case "avSignUpPhoneCheck":
                return phoneCheck(text(data, "phone"), text(data, "deviceId"), text(data, "method"));
            case "avSignUpOtpCheck":
                return otpCheck(signIns.get(text(data, "requestKey")), text(data, "otp"), text(data, "deviceId"), text(data, "loginToken"));
            case "avSignUpPasswordCheck":
                return passwordCheck(signIns.get(text(data, "requestKey")), text(data, "userPassword"), text(data, "deviceId"));
            case "avAccountPasswordUpdate":
                return passwordUpdate(account(uid), uid, text(data, "userPassword"), text(data, "userName"), text(data, "code"));
            case "avAccountInfo":
                return accountInfo(account(uid));
            case "avGameInit":
                return gameInit(account(uid), uid);
            case "avSignUpData":
                return signUpData(account(uid), uid);
            case "avWithdrawSubmitNew":
                return withdrawSubmit(account(uid), uid, text(data, "amount"), text(data, "number"), text(data, "method"));
            case "avWithdrawProcessNew":
                return withdrawProcess(account(uid), uid, text(data, "amount"), text(data, "processId"), text(data, "taskId"));
            case "avDepositSubmit":
                return depositSubmit(account(uid), uid, text(data, "amount"), text(data, "method"), text(data, "transactionId"));
            default:
                throw new IllegalArgumentException("NOT_FOUND: no function " + name);
        }
    }

    private Map<String, Object> phoneCheck(String phone, String deviceId, String method) {
        if (!phone.matches(PHONE)) {
            return answer("done", "type", "invalid", "errorMessage", "Invalid phone number.");
        }
        Map<String, Object> account = accountByPhone(phone);
        boolean hasPassword = account != null && account.get("password") != null;
        if ("forgot".equals(method)) {
            if (!hasPassword) {
                return answer("error", "errorMessage", "No account for this number.", "time", "0");
            }
            SignIn signIn = latestSignIn(phone, deviceId);
            long wait = sendOtp(signIn, "forgot");
            return wait > 0 ? tooManyOtps(wait) : answer("done", "requestKey", signIn.key);
        }
        if (account != null && "block".equals(account.get("status"))) {
            return answer("done", "type", "block");
        }
        SignIn signIn = new SignIn();
        signIn.phone = phone;
        signIn.deviceId = deviceId;
        signIns.put(signIn.key, signIn);
        if (hasPassword) {
            return answer("done", "type", "old", "requestKey", signIn.key);
        }
        long wait = sendOtp(signIn, "login");
        return wait > 0 ? tooManyOtps(wait) : answer("done", "type", "otp", "requestKey", signIn.key);
    }

    private Map<String, Object> otpCheck(SignIn signIn, String otp, String deviceId, String loginToken) {
        if (signIn == null || signIn.otp == null || now() - signIn.otpSentAt > OTP_VALID
                || !Objects.equals(signIn.deviceId, deviceId)) {
            return answer("error", "errorMessage", "OTP expired. Please request a new one.");
        }
        if (!signIn.otp.equals(otp)) {
            return answer("error", "errorMessage", "Wrong OTP.");
        }
        signIns.remove(signIn.key);
        Map<String, Object> account = accountByPhone(signIn.phone);
        String reason;
        if (account == null) {
            account = new HashMap<>();
            account.put("uid", Backend.newId(28));
            account.put("phone", signIn.phone);
            account.put("name", "");
            account.put("status", "active");
            account.put("amount", 0L);
            account.put("winningAmount", 0L);
            account.put("bkash", true);
            account.put("nagad", true);
            account.put("createdAt", now());
            reason = "new";
        } else if ("forgot".equals(signIn.purpose)) {
            reason = "forgot_pass";
        } else {
            reason = account.get("password") == null ? "new" : "new_device";
        }
        account.put("deviceId", deviceId);
        account.put("loginToken", loginToken);
        String uid = (String) account.get("uid");
        Backend.write("av_account/" + uid, account);
        return answer("done", "reason", reason, "hashKey", Backend.issueCustomToken(uid));
    }

    private Map<String, Object> passwordCheck(SignIn signIn, String password, String deviceId) {
        Map<String, Object> account = signIn == null ? null : accountByPhone(signIn.phone);
        if (account == null || account.get("password") == null) {
            return answer("error", "errorMessage", "Session expired. Please try again.");
        }
        String uid = (String) account.get("uid");
        long lockedFor = number(account.get("lockedUntil")) - now();
        if (lockedFor > 0) {
            return answer("error_time", "errorMessage", "Too many wrong passwords.", "time", "" + lockedFor);
        }
        Map<String, Object> change = new HashMap<>();
        if (!hash(uid, password).equals(account.get("password"))) {
            long wrong = number(account.get("wrongPasswords")) + 1;
            boolean lock = wrong >= PASSWORD_TRIES;
            change.put("wrongPasswords", lock ? 0L : wrong);
            change.put("lockedUntil", lock ? now() + PASSWORD_LOCK : 0L);
            Backend.update("av_account/" + uid, change);
            return lock ? answer("error_time", "errorMessage", "Too many wrong passwords.", "time", "" + PASSWORD_LOCK)
                    : answer("error", "errorMessage", "Wrong password.");
        }
        change.put("wrongPasswords", 0L);
        Backend.update("av_account/" + uid, change);
        if (Objects.equals(account.get("deviceId"), deviceId) && Objects.equals(signIn.deviceId, deviceId)) {
            signIns.remove(signIn.key);
            return answer("done", "type", "verified", "hashKey", Backend.issueCustomToken(uid));
        }
        long wait = sendOtp(signIn, "device");
        return wait > 0 ? answer("error_time", "errorMessage", "Too many OTP requests.", "time", "" + wait)
                : answer("done", "type", "new_device");
    }

    private Map<String, Object> passwordUpdate(Map<String, Object> account, String uid, String password, String name, String code) {
        if (password.length() < 6) {
            return answer("error", "errorMessage", "Password requires 6 characters minimum.");
        }
        Map<String, Object> change = new HashMap<>();
        if (!code.isEmpty()) {
            Map<String, Object> referrer = find("av_account", "referCode", code);
            if (referrer == null || uid.equals(referrer.get("uid"))) {
                return answer("error", "errorMessage", "Invalid refer code.");
            }
            change.put("referredBy", referrer.get("uid"));
        }
        if (!"msl_not_set".equals(name)) {
            if (name.trim().isEmpty()) {
                return answer("error", "errorMessage", "Enter your name.");
            }
            change.put("name", name.trim());
        }
        change.put("password", hash(uid, password));
        change.put("lockedUntil", 0L);
        Backend.update("av_account/" + uid, change);
        return answer("done", "errorMessage", "");
    }

    private Map<String, Object> accountInfo(Map<String, Object> account) {
        long amount = number(account.get("amount"));
        long winning = number(account.get("winningAmount"));
        Map<String, Object> info = answer("done", "name", account.get("name"), "totalAmount", "" + (amount + winning),
                "amount", "" + amount, "winningAmount", "" + winning);
        info.put("bkash", Boolean.TRUE.equals(account.get("bkash")));
        info.put("nagad", Boolean.TRUE.equals(account.get("nagad")));
        return info;
    }

    private Map<String, Object> gameInit(Map<String, Object> account, String uid) {
        if ("block".equals(account.get("status"))) {
            return answer("error", "message", "Account blocked.", "game_url", "about:blank");
        }
        String session = Backend.newId(32);
        Backend.update("av_account/" + uid, single("gameSession", session));
        return answer("done", "message", "", "game_url", settings().get("domain") + "/play?uid=" + uid + "&session=" + session);
    }

    private Map<String, Object> signUpData(Map<String, Object> account, String uid) {
        String code = (String) account.get("referCode");
        if (code == null) {
            do {
                code = Backend.newId(6).toUpperCase();
            } while (find("av_account", "referCode", code) != null);
            Backend.update("av_account/" + uid, single("referCode", code));
        }
        return answer("done", "referCode", code);
    }

    private Map<String, Object> withdrawSubmit(Map<String, Object> account, String uid, String amountText, String number, String method) {
        if ("block".equals(account.get("status"))) {
            return code("6000", "Account blocked", "Withdraw is not available for this account.");
        }
        Object appVersion = account.get("appVersion");
        if (appVersion != null && number(appVersion) < number(settings().get("version"))) {
            return code("1000", "Update required", "Please update the app to withdraw.");
        }
        for (Map<String, Object> pending : withdrawals.values()) {
            long left = number(pending.get("at")) + WITHDRAW_HOLD - now();
            if (uid.equals(pending.get("uid")) && left > 0) {
                Map<String, Object> wait = code("99999", "Please wait", "A withdraw is already in progress.");
                wait.put("time", "" + left);
                return wait;
            }
        }
        long amount;
        try {
            amount = Long.parseLong(amountText);
        } catch (NumberFormatException e) {
            return code("2000", "Invalid amount", "Please enter amount to withdraw.");
        }
        if (amount < MINIMUM_WITHDRAW) {
            return code("2000", "Minimum withdraw", "Minimum withdraw limit is " + MINIMUM_WITHDRAW);
        }
        if (!number.matches(PHONE)) {
            return code("4000", "Invalid number", "Please enter a valid number.");
        }
        if (!Boolean.TRUE.equals(account.get(method))) {
            return code("5000", "Method unavailable", "This withdraw method is not available.");
        }
        long winning = number(account.get("winningAmount"));
        if (amount > winning) {
            return code("3000", "Insufficient balance", "Your winning balance is " + winning + " taka.");
        }
        long charge = amount * WITHDRAW_CHARGE_PERCENT / 100;
        String processId = Backend.newId(20);
        Map<String, Object> pending = new HashMap<>();
        pending.put("uid", uid);
        pending.put("taskId", Backend.newId(20));
        pending.put("amount", "" + amount);
        pending.put("charge", "" + charge);
        pending.put("number", number);
        pending.put("method", method);
        pending.put("at", now());
        withdrawals.put(processId, pending);
        Map<String, Object> accepted = code("0000", "Withdraw", "Please confirm your withdraw.");
        accepted.put("charge", "" + charge);
        accepted.put("amount", "" + amount);
        accepted.put("total", "" + (amount - charge));
        accepted.put("processId", processId);
        accepted.put("taskId", pending.get("taskId"));
        return accepted;
    }

    private Map<String, Object> withdrawProcess(Map<String, Object> account, String uid, String amount, String processId, String taskId) {
        Map<String, Object> pending = withdrawals.get(processId);
        if (pending == null || !uid.equals(pending.get("uid")) || !taskId.equals(pending.get("taskId"))
                || !amount.equals(pending.get("amount")) || number(pending.get("at")) + WITHDRAW_HOLD < now()) {
            return answer("error", "message", "Invalid request");
        }
        long winning = number(account.get("winningAmount"));
        if (Long.parseLong(amount) > winning) {
            return answer("error", "message", "Insufficient balance.");
        }
        withdrawals.remove(processId);
        Backend.update("av_account/" + uid, single("winningAmount", winning - Long.parseLong(amount)));
        String trxId = Backend.newId(10).toUpperCase();
        String withdrawId = Backend.newId(20);
        Map<String, Object> withdraw = new HashMap<>(pending);
        withdraw.remove("at");
        withdraw.remove("taskId");
        withdraw.put("date", Timestamp.now());
        withdraw.put("status", "pending");
        withdraw.put("transactionId", trxId);
        Backend.write("withdraw/" + withdrawId, withdraw);
        Map<String, Object> transaction = new HashMap<>();
        transaction.put("uid", uid);
        transaction.put("date", now());
        transaction.put("type", "out");
        transaction.put("method", pending.get("method") + "_out");
        transaction.put("methodId", withdrawId);
        transaction.put("amount", amount);
        transaction.put("charge", pending.get("charge"));
        transaction.put("transactionId", trxId);
        transaction.put("message", "Withdraw to " + pending.get("number"));
        Backend.write("transaction/" + Backend.newId(20), transaction);
        return answer("done", "message", "Withdraw request received.", "charge", pending.get("charge"), "amount", amount, "trxId", trxId);
    }

    private Map<String, Object> depositSubmit(Map<String, Object> account, String uid, String amountText, String method, String trxId) {
        Map<String, Object> settings = settings();
        long amount;
        try {
            amount = Long.parseLong(amountText);
        } catch (NumberFormatException e) {
            return answer("error", "message", "Invalid amount.");
        }
        if (amount < number(settings.get("minimumDeposit"))) {
            return answer("error", "message", "Minimum deposit is " + settings.get("minimumDeposit") + " taka.");
        }
        if (!Boolean.TRUE.equals(settings.get(method))) {
            return answer("error", "message", "This payment method is not available.");
        }
        if (trxId.trim().isEmpty()) {
            return answer("error", "message", "Please enter transaction id.");
        }
        if (find("deposit", "transactionId", trxId.trim()) != null) {
            return answer("error", "message", "This transaction id has already been used.");
        }
        Map<String, Object> deposit = new HashMap<>();
        deposit.put("uid", uid);
        deposit.put("amount", "" + amount);
        deposit.put("method", method);
        deposit.put("transactionId", trxId.trim());
        deposit.put("status", "pending");
        deposit.put("date", now());
        Backend.write("deposit/" + Backend.newId(20), deposit);
        return answer("done", "message", "Deposit request received. Your balance will be updated after verification.");
    }

    /** Sends a new OTP for the sign-in; returns 0, or how long to wait when the number had too many. */
    private long sendOtp(SignIn signIn, String purpose) {
        List<Long> sends = otpSends.computeIfAbsent(signIn.phone, key -> new ArrayList<>());
        for (Iterator<Long> it = sends.iterator(); it.hasNext(); ) {
            if (it.next() + OTP_WINDOW <= now()) {
                it.remove();
            }
        }
        if (sends.size() >= OTP_LIMIT) {
            return sends.get(0) + OTP_WINDOW - now();
        }
        sends.add(now());
        signIn.otp = String.format("%04d", Backend.random.nextInt(10000));
        signIn.otpSentAt = now();
        signIn.purpose = purpose;
        Backend.sendSms(signIn.phone, "<#> Your Aviator code is " + signIn.otp);
        return 0;
    }

    private SignIn latestSignIn(String phone, String deviceId) {
        SignIn latest = null;
        for (SignIn signIn : signIns.values()) {
            if (signIn.phone.equals(phone) && Objects.equals(signIn.deviceId, deviceId)) {
                latest = signIn;
            }
        }
        if (latest == null) {
            latest = new SignIn();
            latest.phone = phone;
            latest.deviceId = deviceId;
            signIns.put(latest.key, latest);
        }
        return latest;
    }

    private Map<String, Object> tooManyOtps(long wait) {
        return answer("wait", "errorMessage", "Too many OTP requests. Please wait.", "time", "" + wait);
    }

    private static Map<String, Object> account(String uid) {
        Map<String, Object> account = uid == null ? null : Backend.read("av_account/" + uid);
        if (account == null) {
            throw new IllegalStateException("UNAUTHENTICATED: please sign in");
        }
        return account;
    }

    private static Map<String, Object> accountByPhone(String phone) {
        return find("av_account", "phone", phone);
    }

    private static Map<String, Object> find(String collection, String field, Object value) {
        for (Map<String, Object> doc : Backend.collection(collection).values()) {
            if (value.equals(doc.get(field))) {
                return doc;
            }
        }
        return null;
    }

    private static Map<String, Object> settings() {
        return Backend.read("settings/aviator");
    }

    private static Map<String, Object> answer(String status, Object... pairs) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        for (int i = 0; i < pairs.length; i += 2) {
            answer.put((String) pairs[i], pairs[i + 1]);
        }
        return answer;
    }

    private static Map<String, Object> code(String statusCode, String title, String message) {
        Map<String, Object> answer = answer(statusCode.equals("0000") ? "done" : "error", "title", title, "message", message);
        answer.put("statusCode", statusCode);
        return answer;
    }

    private static Map<String, Object> single(String field, Object value) {
        Map<String, Object> change = new HashMap<>();
        change.put(field, value);
        return change;
    }

    private static String text(Map<String, Object> data, String key) {
        Object value = data.get(key);
        return value == null ? "" : value.toString();
    }

    private static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String hash(String uid, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
