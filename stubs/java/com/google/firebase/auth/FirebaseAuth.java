// Stand-in for the Firebase Auth SDK and its sign-in service, which can't be had here. A custom
// token signs in only if the backend stand-in issued it; the user stays signed in for the process
// until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import backend.Backend;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Sets the user at once and returns an already finished Task, where Firebase completes it
     * later after a network call.
     */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        String uid = Backend.verifyCustomToken(token);
        if (uid == null) {
            return Tasks.forException(new IllegalArgumentException("The custom token format is incorrect."));
        }
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
