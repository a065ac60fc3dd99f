// Stand-in for Firebase Authentication, written for this project. Not the real library.
package com.google.firebase.auth;

/** An account known to FirebaseAuth; its uid is made when the account is created. */
public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
