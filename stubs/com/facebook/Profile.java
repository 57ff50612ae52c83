// Stand-in for the Facebook SDK (com.facebook.Profile): the current profile is null until something
// sets it; a change is told to the live ProfileTrackers on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String firstName;

    public Profile(String id, String firstName) {
        this.id = id;
        this.firstName = firstName;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(final Profile profile) {
        final Profile oldProfile;
        synchronized (Profile.class) {
            oldProfile = currentProfile;
            currentProfile = profile;
        }
        // By reference: unlike the SDK, an equal new profile still notifies.
        if (oldProfile != profile) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProfileTracker.notifyChanged(oldProfile, profile);
                }
            });
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }
}
