// Stand-in for the Firestore SDK, which no registry here serves: a collection, queried as a whole.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    /**
     * Unchecked here; Firestore rejects a null or empty id.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }
}
