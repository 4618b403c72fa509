// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth (firebase-auth). Nothing signs in to
// Firebase here (the game signs in with its own server), so there is no user: signOut is only logged.
package com.google.firebase.auth;

import android.util.Log;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        Log.i("FirebaseAuth", "signOut");
    }
}
