// Stand-in for the Firestore SDK, which no registry here serves: where a read is answered from.
package com.google.firebase.firestore;

public enum Source {
    /**
     * Only SERVER exists here; Firestore also has DEFAULT and CACHE.
     */
    SERVER
}
