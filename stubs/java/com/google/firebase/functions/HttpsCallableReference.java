// Stand-in for the Firebase Functions SDK, which no registry here serves: one callable. An unknown
// name, another region or a callable's error fails the Task.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Map;

import backend.Backend;

public class HttpsCallableReference {
    private final String region;
    private final String name;

    HttpsCallableReference(String region, String name) {
        this.region = region;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public Task<HttpsCallableResult> call(Object data) {
        try {
            // Non-Map data fails the Task with ClassCastException here; Firebase also accepts
            // lists, strings and numbers.
            Object result = Backend.call(region, name, (Map<String, Object>) data, FirebaseAuth.getInstance().getUid());
            return Tasks.forResult(new HttpsCallableResult(result));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
