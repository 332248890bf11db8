// Stands in for the container SDK's internal controller of the active profile.
package com.solmetro.gd.profiles;

public class ProfilesController {
    private static final ProfilesController instance = new ProfilesController();
    private String profileId;
    private boolean analyticsProfile;

    public static ProfilesController getInstance() {
        return instance;
    }

    public synchronized void assignProfile(String profileId) {
        this.profileId = profileId;
    }

    public synchronized void revertProfile() {
        profileId = null;
        analyticsProfile = false;
    }

    /** Reverts to the default profile, keeping analytics on. */
    public synchronized void revertProfileWithAnalytics() {
        profileId = null;
        analyticsProfile = true;
    }
}
