// Stand-in for the Facebook SDK's profile tracker: told of each change of the current profile
// from its construction until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

    public ProfileTracker() {
        trackers.add(this);
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void notifyTrackers(Profile oldProfile, Profile currentProfile) {
        // A copy, since a tracker may stop tracking while it is told.
        List<ProfileTracker> live = new ArrayList<ProfileTracker>(trackers);
        for (ProfileTracker tracker : live) {
            if (trackers.contains(tracker)) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }
}
