// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability
// (play-services-base). The stand-ins in stubs/ are the Play services here, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {

    public GoogleApiAvailability() {
    }

    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return Tasks.forResult(null);
    }
}
