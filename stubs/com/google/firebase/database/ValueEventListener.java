// Stand-in for Firebase Realtime Database, written for this project. Not the real library.
package com.google.firebase.database;

/** Told the value at a reference's path; calls are posted on the main looper. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
