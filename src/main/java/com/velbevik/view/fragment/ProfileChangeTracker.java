/*
 * Calls the owner's loadProfile on each Facebook profile change. The Facebook ProfileTracker
 * starts tracking when it is constructed, and UserProfileFragment.onDestroy stops it.
 */
package com.velbevik.view.fragment;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

final class ProfileChangeTracker extends ProfileTracker {
    final UserProfileFragment owner;

    ProfileChangeTracker(final UserProfileFragment fragment) {
        owner = fragment;
    }

    @Override
    protected final void onCurrentProfileChanged(final Profile oldProfile, final Profile currentProfile) {
        owner.loadProfile();
    }
}
