// Stand-in for the Firestore SDK, which no registry here serves. Documents live in the backend
// stand-in (backend.Backend); settings can only change before the instance is first used.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean started;

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /**
     * Any path is accepted; Firestore throws IllegalArgumentException for a path with an even
     * number of segments.
     */
    public synchronized CollectionReference collection(String path) {
        started = true;
        return new CollectionReference(path);
    }

    public synchronized FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (started) {
            throw new IllegalStateException("FirebaseFirestore has already been started and its settings can no longer be changed.");
        }
        this.settings = settings;
    }
}
