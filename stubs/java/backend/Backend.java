// Stand-in for the app's Firebase backend (Firestore's documents, the sign-in service's custom
// tokens, the SMS gateway and the app's callable Cloud Functions), which can't be had here. It runs
// in process: documents live in memory, seeded from stubs/seed.json, and the callables in
// Functions compute every answer from the request and the stored data.
package backend;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Backend {
    /** The region the callables are deployed in. */
    static final String REGION = "asia-south1";
    static final SecureRandom random = new SecureRandom();

    private static final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private static final Map<String, String> customTokens = new HashMap<>();
    static Functions functions;

    static {
        reset();
    }

    private Backend() {
    }

    /** Back to the seed: seeded documents only, no accounts, no tokens, nobody signed in. */
    public static synchronized void reset() {
        collections.clear();
        customTokens.clear();
        functions = new Functions();
        Map<String, Map<String, Object>> seed = new GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                .fromJson(new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8),
                        new TypeToken<LinkedHashMap<String, Map<String, Object>>>() {
                        }.getType());
        for (Map.Entry<String, Map<String, Object>> doc : seed.entrySet()) {
            write(doc.getKey(), doc.getValue());
        }
        FirebaseAuth.getInstance().signOut();
    }

    /** The documents of one collection, id to a copy of the fields. */
    public static synchronized Map<String, Map<String, Object>> collection(String path) {
        Map<String, Map<String, Object>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> doc : collections.getOrDefault(path, new HashMap<>()).entrySet()) {
            copy.put(doc.getKey(), new HashMap<>(doc.getValue()));
        }
        return copy;
    }

    /** A copy of one document's fields, or null when it does not exist. */
    public static synchronized Map<String, Object> read(String path) {
        Map<String, Object> doc = collections.getOrDefault(parent(path), new HashMap<>()).get(id(path));
        return doc == null ? null : new HashMap<>(doc);
    }

    /** Sets the given fields of an existing document; false when there is none. */
    public static synchronized boolean update(String path, Map<String, Object> fields) {
        Map<String, Object> doc = collections.getOrDefault(parent(path), new HashMap<>()).get(id(path));
        if (doc == null) {
            return false;
        }
        doc.putAll(fields);
        return true;
    }

    static synchronized void write(String path, Map<String, Object> fields) {
        collections.computeIfAbsent(parent(path), key -> new LinkedHashMap<>()).put(id(path), new HashMap<>(fields));
    }

    public static synchronized Object call(String region, String name, Map<String, Object> data, String uid) throws Exception {
        if (!REGION.equals(region)) {
            throw new IllegalStateException("NOT_FOUND: no function " + name + " in " + region);
        }
        return functions.call(name, data == null ? new HashMap<>() : data, uid);
    }

    /** The uid a custom token was issued for, or null for a token this backend never issued. */
    public static synchronized String verifyCustomToken(String token) {
        return customTokens.get(token);
    }

    static String issueCustomToken(String uid) {
        String token = newId(40);
        customTokens.put(token, uid);
        return token;
    }

    /** The stand-in SMS gateway: the message goes to the log. */
    static void sendSms(String phone, String message) {
        Log.i("SmsGateway", "to " + phone + ": " + message);
    }

    static String newId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    private static String parent(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
