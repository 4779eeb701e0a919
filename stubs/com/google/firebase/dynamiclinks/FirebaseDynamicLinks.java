// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here; the
// link-shortening server can't be reached). Long links are built as the SDK builds them; a short link is
// made here from the long one (the domain prefix plus a digest of the long link).
package com.google.firebase.dynamiclinks;

public abstract class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks() {};
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
