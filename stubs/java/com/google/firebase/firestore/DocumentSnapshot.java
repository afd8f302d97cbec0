// Stand-in for the Firestore SDK, which no registry here serves: a document as read. toObject maps
// the fields onto a model class by name.
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class DocumentSnapshot {
    private static final Gson gson = new Gson();
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public <T> T toObject(Class<T> type) {
        // Maps by field name through Gson, ignoring Firestore annotations such as @PropertyName,
        // which the real mapper honors.
        return data == null ? null : gson.fromJson(gson.toJsonTree(data), type);
    }
}
