/*
 * Maps media types to folders inside the app's private cache directory, which it reads from the
 * application context held by CTAppExtension. Image, video and document types share the same
 * ct_files folder, while SHARE uses a separate folder for temporary share files. The per-type
 * paths are built once when the class is initialized, so the context must be ready by then, while
 * cacheRoot reads the cache directory again on every call.
 */
package app.cache.bitmap;

import com.dravenex.sl2_bb.CTAppExtension;

import java.io.File;

/**
 * Paths Utility Class
 *
 */
public class CachePaths {

    public final static String imagesDirName = "ct_files";
    public final static String videosDirName = "ct_files";
    public final static String documentsDirName = "ct_files";
    public final static String shareDirName = "ct_tmp_share_files";

    private static String imageCachePath = CTAppExtension.getAppContext().getCacheDir().getAbsolutePath() + File.separator + imagesDirName;
    private static String videoCachePath = CTAppExtension.getAppContext().getCacheDir().getAbsolutePath() + File.separator + videosDirName;
    private static String documentCachePath = CTAppExtension.getAppContext().getCacheDir().getAbsolutePath() + File.separator + documentsDirName;
    private static String sharePath = CTAppExtension.getAppContext().getCacheDir().getAbsolutePath() + File.separator + shareDirName;

    public static String cacheRoot() {
        return CTAppExtension.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Types without a case here, such as AUDIO, leave path as the empty string, and a null type
     * throws NullPointerException from the switch.
     */
    public static String cacheDirFor(MediaFile.MediaType mediaType) {
        String path = "";
        switch (mediaType) {
            case IMAGE: {
                path = imageCachePath;
                break;
            }
            case VIDEO: {
                path = videoCachePath;
                break;
            }
            case DOCUMENT: {
                path = documentCachePath;
                break;
            }
            case SHARE: {
                path = sharePath;
                break;
            }
        }
        return path;
    }
}
