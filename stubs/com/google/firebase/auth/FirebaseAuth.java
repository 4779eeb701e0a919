// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here; no sign-in server
// can be reached). The user is signed out; signing in with a credential fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new IllegalStateException("Sign-in with " + credential.getProvider() + " failed: no sign-in server is reachable"));
    }

    public void signOut() {
        currentUser = null;
    }
}
