// Stand-in for Firebase Authentication, written for this project. Not the real library.
package com.google.firebase.auth;

/** Handed back by a successful sign-in; the user is FirebaseAuth.getCurrentUser(). */
public interface AuthResult {
}
