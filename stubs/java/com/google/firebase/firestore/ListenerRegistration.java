// Stand-in for the Firestore SDK, which no registry here serves: a snapshot listener's handle.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
