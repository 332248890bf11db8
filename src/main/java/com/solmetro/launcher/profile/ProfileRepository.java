package com.solmetro.launcher.profile;

import com.solmetro.launcher.ProfileHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile for the launch pad, kept by ProfileHolder. The hosting app names the user;
 * a changed name is stored (the picture then shows the initials) and the listener told.
 */
public class ProfileRepository {
    private static final ProfileRepository INSTANCE = new ProfileRepository();

    public static ProfileRepository getInstance() {
        return INSTANCE;
    }

    public CachedProfile requestProfile(String displayName, ResultListener listener) {
        ProfileHolder holder = ProfileHolder.getInstance();
        CachedProfile profile = holder.getProfile();
        if (displayName != null && (profile == null || !displayName.equals(profile.getName()))) {
            JSONObject json = new JSONObject();
            try {
                json.put("DisplayName", displayName);
                String[] parts = displayName.trim().split("[\\s@._]+");
                json.put("GivenName", parts[0]);
                if (parts.length > 1) json.put("Surname", parts[1]);
            } catch (JSONException e) {
                return profile;
            }
            if (holder.putProfile(json)) {
                listener.dispatchResult(holder.getProfile());
            }
        }
        return holder.getProfile();
    }
}
