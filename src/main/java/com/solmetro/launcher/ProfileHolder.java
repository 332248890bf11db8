/*
 * Lazily created singleton that keeps the user's profile, stored as JSON in its own store and held
 * in memory as a CachedProfile with a display name and an optional round image. The JSON is parsed
 * when the singleton is built and after each successful putProfile. The image comes from a Base64
 * photo thumbnail or from initials drawn on a gray square. Any previous CachedProfile is released
 * before it is replaced. clearProfile drops both the stored and the cached copy.
 */
package com.solmetro.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solmetro.launcher.profile.CachedProfile;
import com.solmetro.launcher.storage.JsonStore;
import com.solmetro.launcher.storage.JsonStoreFactory;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.util.MiscUtils;
import com.solmetro.launcher.util.ProfileImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHolder {

    private CachedProfile cachedProfile = null;
    private final JsonStore store = JsonStoreFactory.create("profile.json");

    /**
     * The nested holder class is initialized on the first getInstance call, which creates the
     * instance lazily with JVM-guaranteed thread safety.
     */
    private static final class InstanceHolder {
        private static final ProfileHolder INSTANCE = new ProfileHolder();
    }

    private TextView createPlaceholderView(final Context context, final int size) {
        final TextView view = new TextView(context);
        // Measuring and laying out by hand lets the unattached view be drawn straight into a
        // bitmap of the given square size.
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.setTextSize(16f);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        view.layout(0, 0, size, size);
        return view;
    }

    private ProfileHolder() {
        // When nothing is stored, parseProfile returns early and getProfile yields null.
        parseProfile(store.getObject("profileInfo"));
    }

    public static ProfileHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private synchronized void parseProfile(final JSONObject json) {
        if (json == null) {
            return;
        }
        final Context context = HostingApp.getInstance().getContext();
        // This one pixel size is used for both the photo thumbnail and the initials square.
        int profilePhotoHeight = context.getResources().getDimensionPixelSize(R.dimen.launchpad_profile_photo_height);
        Bitmap image = null;
        String name = null;
        try {
            name = json.has("DisplayName") ? json.getString("DisplayName") : "";
            // A stored photo takes precedence; initials are drawn only when no photo is present.
            final String imageBase64 = json.has("Photo") ? json.getString("Photo") : null;
            if (imageBase64 != null) {
                final byte[] imageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
                image = MiscUtils.createThumbnail(imageBytes, profilePhotoHeight);
            } else {
                final String first = json.has("GivenName") ? json.getString("GivenName").trim() : null;
                final String last = json.has("Surname") ? json.getString("Surname").trim() : null;
                final boolean hasGivenName = !TextUtils.isEmpty(first);
                final boolean hasLastName = !TextUtils.isEmpty(last);
                // For example, GivenName " anna " and Surname "berg" are trimmed, and their first
                // letters are uppercased to "AB". With neither name present, the image stays null.
                if (hasGivenName || hasLastName) {
                    final TextView nameInitialsImage = createPlaceholderView(context, profilePhotoHeight);
                    StringBuilder sb = new StringBuilder();
                    if (hasGivenName) {
                        sb.append(first.charAt(0));
                    }
                    if (hasLastName) {
                        sb.append(last.charAt(0));
                    }
                    nameInitialsImage.setText(sb.toString().toUpperCase());
                    image = Bitmap.createBitmap(profilePhotoHeight, profilePhotoHeight, Bitmap.Config.ARGB_8888);
                    nameInitialsImage.draw(new Canvas(image));
                }
            }
        } catch (JSONException e) {
            // After a JSON error the profile is still built from whatever name and image were set
            // before the failure.
            Logger.error(this, "LAUNCHER_LIB", "handleServerResponse", e);
        }

        ProfileImage profileImage = null;
        if (image != null) {
            profileImage = new ProfileImage(image);
            profileImage.setCircular(true);
        }
        // Releases the old profile before replacing it, so repeated puts don't keep earlier
        // images.
        if (cachedProfile != null) {
            cachedProfile.release();
            cachedProfile = null;
        }
        cachedProfile = new CachedProfile(profileImage, name);
    }

    public boolean putProfile(JSONObject json) {
        // Parses only after the store write succeeds, so the cached profile never gets ahead of
        // the stored one.
        if (store.putObject("profileInfo", json)) {
            parseProfile(json);
            return true;
        } else {
            return false;
        }
    }

    // null means no profile is stored
    public CachedProfile getProfile() {
        return cachedProfile;
    }

    public synchronized void clearProfile() {
        // Does nothing when no profile is cached; the stored entry is removed only in that branch.
        if (cachedProfile != null) {
            store.remove("profileInfo");
            cachedProfile.release();
            cachedProfile = null;
        }
    }
}
