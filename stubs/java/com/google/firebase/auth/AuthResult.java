// Stand-in for the Firebase Auth SDK, which no registry here serves: the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
