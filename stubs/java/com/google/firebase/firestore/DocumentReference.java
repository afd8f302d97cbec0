// Stand-in for the Firestore SDK, which no registry here serves: one document of the backend
// stand-in. update fails when the document does not exist.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

import backend.Backend;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), Backend.read(path)));
    }

    /**
     * Ignores source; Firestore with Source.SERVER skips its cache and fails when offline.
     */
    public Task<DocumentSnapshot> get(Source source) {
        return get();
    }

    public Task<Void> update(Map<String, Object> fields) {
        if (!Backend.update(path, fields)) {
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        }
        return Tasks.forResult(null);
    }
}
