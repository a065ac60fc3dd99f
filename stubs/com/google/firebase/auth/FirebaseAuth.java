// Stand-in for Firebase Authentication: accounts in memory, this process. Not the real library.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** One per process; e-mails match ignoring case. Tasks come back complete (listeners posted). */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static final String EMPTY = "Given String is empty or null.";

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null until someone signs in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in; fails if the e-mail already has one. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email,
                                                                        String password) {
        String key = key(email, password);
        if (key == null) {
            return Tasks.forException(new IllegalArgumentException(EMPTY));
        } else if (users.containsKey(key)) {
            return Tasks.forException(
                    new Exception("The email address is already in use by another account."));
        }
        users.put(key, new FirebaseUser(UUID.randomUUID().toString(), email.trim()));
        passwords.put(key, password);
        return signIn(users.get(key));
    }

    /** Signs in the account with this e-mail if the password matches. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = key(email, password);
        if (key == null) {
            return Tasks.forException(new IllegalArgumentException(EMPTY));
        } else if (!users.containsKey(key)) {
            return Tasks.forException(new Exception("There is no user record corresponding to "
                    + "this email. The user may have been deleted."));
        } else if (!passwords.get(key).equals(password)) {
            return Tasks.forException(new Exception(
                    "The password is invalid or the user does not have a password."));
        }
        return signIn(users.get(key));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    /** The e-mail as looked up, or null if either argument is empty. */
    private static String key(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
