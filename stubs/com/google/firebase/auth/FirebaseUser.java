// Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth.java): never signed in here.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();
}
