// Stand-in for the Facebook SDK (com.facebook.ProfileTracker): tracks from construction until
// stopTracking, and is told each change of Profile.getCurrentProfile().
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {

    private static final CopyOnWriteArrayList<ProfileTracker> TRACKERS = new CopyOnWriteArrayList<ProfileTracker>();

    public ProfileTracker() {
        TRACKERS.addIfAbsent(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : TRACKERS) {
            if (TRACKERS.contains(tracker)) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }
}
