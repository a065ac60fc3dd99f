// Stand-in for Firebase Realtime Database, written for this project. Not the real library.
package com.google.firebase.database;

/** The in-memory tree never cancels a listener, so none is ever made. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
