// Stand-in for Firebase Storage: files kept in a folder on this machine. Not the real library.
package com.google.firebase.storage;

import java.io.File;

/** One instance per process; its root is the folder "storage" in java.io.tmpdir. */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "storage"), "");
    }
}
