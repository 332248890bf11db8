/*
 * Builds path strings for app media kept outside private storage: per-type folders under the
 * shared Downloads directory, the platform's standard public folders and the app's external cache
 * directory. The Downloads folder paths are fixed when the class is initialized, while the public
 * and external cache directories are looked up on each call. A media type with no mapping in a
 * method yields an empty string.
 */
package app.cache.bitmap;

import android.os.Environment;

import androidx.annotation.Nullable;

import com.dravenex.sl2_bb.CTAppExtension;

import java.io.File;

/**
 * Paths Utility Class
 *
 */
public class MediaPaths {

    public final static String imagesDirName = "ExampleAppImages";
    public final static String videosDirName = "ExampleAppVideos";
    public final static String audiosDirName = "ExampleAppAudios";
    public final static String documentsDirName = "ExampleAppDocuments";

    /**
     * String concatenation uses the File's path, giving for example <external
     * root>/Download/ExampleAppImages.
     */
    private static String imagePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + imagesDirName;
    private static String videoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + videosDirName;
    private static String audioPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + audiosDirName;
    private static String documentPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + documentsDirName;

    @Nullable
    public static String externalCachePath() {
        // getExternalCacheDir returns null when shared storage is unavailable, and callers then
        // get null instead of a path.
        if (CTAppExtension.getAppContext().getExternalCacheDir() != null)
            return CTAppExtension.getAppContext().getExternalCacheDir().getAbsolutePath();
        else
            return null;
    }

    /**
     * SHARE and any other type without a case here return the empty string, unlike CachePaths,
     * which handles SHARE but not AUDIO.
     */
    public static String downloadPathFor(MediaFile.MediaType mediaType) {
        String path = "";
        switch (mediaType) {
            case IMAGE: {
                path = imagePath;
                break;
            }
            case AUDIO: {
                path = audioPath;
                break;
            }
            case VIDEO: {
                path = videoPath;
                break;
            }
            case DOCUMENT: {
                path = documentPath;
                break;
            }
        }
        return path;
    }

    /**
     * Only IMAGE, VIDEO and DOCUMENT map to public folders (Pictures, Movies and Documents), and
     * any other type leaves the switch and gets the empty string.
     */
    public static String publicDirFor(MediaFile.MediaType mediaType) {
        switch (mediaType) {

            case IMAGE:
                return Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath();
            case VIDEO:
                return Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MOVIES).getAbsolutePath();
            case DOCUMENT:
                return Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        }
        return "";
    }
}
