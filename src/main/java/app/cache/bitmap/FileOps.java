package app.cache.bitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * File-system helpers for the directories MediaFile stands for.
 */
final class FileOps {

    private FileOps() {
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     *
     * @return true when every child was deleted
     */
    static boolean clearDirectory(File directory) {
        boolean result = true;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result &= clearDirectory(child);
                }
                result &= child.delete();
            }
        }
        return result;
    }

    /**
     * One entry per child of the directory, configured with the given action.
     */
    static ArrayList<ImageCacheEntry> listChildren(File directory, MediaFile.StorageAction action) {
        ArrayList<ImageCacheEntry> entries = new ArrayList<>();
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                entries.add(MediaFile.fromPath(child.getPath(), action));
            }
        }
        return entries;
    }

    /**
     * Total size in bytes of the files under the directory, counted recursively.
     */
    static long directorySize(File directory) {
        long size = 0;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? directorySize(child) : child.length();
            }
        }
        return size;
    }
}
