// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid). There is no Firebase
// backend here: the instance id and the registration token ("<id>:<secret>") are made from random bytes,
// once per process, and the token is the newest one Firebase handed out since; it is the same one
// FirebaseMessaging.getToken() gives.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id;
    private volatile String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        byte[] idBytes = new byte[16];
        byte[] secret = new byte[96];
        random.nextBytes(idBytes);
        random.nextBytes(secret);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        id = encoder.encodeToString(idBytes);
        token = id + ":" + encoder.encodeToString(secret);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /** This process's registration token. */
    public String getToken() {
        return token;
    }

    /** Firebase hands out a new registration token (the phone's "pushtoken"), which replaces the old one. */
    public void setToken(String token) {
        this.token = token;
    }
}
