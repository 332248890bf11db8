/*
 * Shared helpers: thumbnail creation from image bytes, a lazily compiled e-mail matcher used by
 * JsonUtils, HTTP URL and URI checks, and GD queries for the user id and for server service
 * providers.
 */
package com.solmetro.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.launcher.profile.ProfileRepository;

import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

public class MiscUtils {

    private static String emailRegex = "[\\p{L}\\d._+-]+" + " @ " + "[\\p{L}\\d.-]{2,}" +
            " \\. " + "[A-Za-z]{2,4}";

    private static Pattern emailPattern;

    private static String portRegex = ":(?:6(?:[1-4]\\d{3}|(?:5(?:[0-4]\\d{2}|5(?:[0-2]\\d|3[0-5]))))|[1-5]\\d{4}|(?!0)\\d{2,4}|[1-9])$";
    private static Pattern portPattern;

    /**
     * Create thumbnail version of bitmap with height and width of image equals value of thumbnailSide
     *
     * @param selfphoto     The byte array which contains source bitmap
     * @param thumbnailSide width and height of thumbnail image
     * @return scaled bitmap
     */
    public static Bitmap createThumbnail(byte[] selfphoto, int thumbnailSide) {
        if (selfphoto != null) {
            // Null and empty input both return null before any decoding.
            if (selfphoto.length > 0) {
                try {
                    Bitmap selfphotoBmp = BitmapFactory.decodeByteArray(selfphoto, 0, selfphoto.length);
                    // extractThumbnail centre-crops and scales to a square of thumbnailSide
                    // pixels.
                    return ThumbnailUtils.extractThumbnail(selfphotoBmp, thumbnailSide, thumbnailSide);
                } catch (OutOfMemoryError e) {
                    Logger.logError(ProfileRepository.class, "LAUNCHER_LIB", "OutOfMemoryError while decoding self photo");
                    return null;
                }
            }
        }

        return null;
    }

    public static Pattern getEmailPattern() {
        if (emailPattern == null) {
            emailPattern = Pattern.compile(emailRegex, Pattern.COMMENTS | Pattern.CASE_INSENSITIVE);
        }
        return emailPattern;
    }

    public static boolean isEmail(String from) {
        // matches() requires the whole string to fit the pattern, so any surrounding text makes it
        // fail.
        return getEmailPattern().matcher(from).matches();
    }

    public static String getUserId() {
        return (String) GDAndroid.getInstance().getApplicationConfig().get("userId");
    }

    public static boolean isHttpUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        final String smallUrl = url.trim().toLowerCase(Locale.US);
        return smallUrl.startsWith("http://") || smallUrl.startsWith("https://");
    }

    public static String getUriLastSegment(String someUri) {
        if (TextUtils.isEmpty(someUri)) {
            return null;
        }

        Uri uri = Uri.parse(someUri);
        return uri.getLastPathSegment();
    }

    public static boolean isServiceAvailable(String service) {
        Vector<GDServiceProvider> providers = null;

        try {
            providers = GDAndroid.getInstance().getServiceProvidersFor(service, null, GDServiceType.GD_SERVICE_TYPE_SERVER);
        } catch(GDNotAuthorizedError e) {
            Log.e("CommUtils", "WHY DID THIS HAPPEN?!!!", e);
        }

        // If the query threw GDNotAuthorizedError, providers stays null and the result is false.
        return providers!=null && ! providers.isEmpty();
    }
}
