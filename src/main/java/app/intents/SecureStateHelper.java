/*
 * Maps a storage location, and for two methods a media type, to a directory path. It delegates to
 * MediaPaths for external storage and to CachePaths for the internal cache, through a lazily
 * created singleton that keeps no state.
 */
package app.intents;

import androidx.annotation.Nullable;

import app.cache.bitmap.CachePaths;
import app.cache.bitmap.MediaFile;
import app.cache.bitmap.MediaPaths;

public class SecureStateHelper{

    private static SecureStateHelper instance;

    public static synchronized SecureStateHelper getInstance() {
        if(instance == null) {
            instance = new SecureStateHelper();
        }
        return instance;
    }


	/**
	 * Only EXTERNAL_STORAGE has a public directory; every other location, including
	 * INTERNAL_CACHE, gives null.
	 */
	@Nullable
	public String resolveStoragePath(MediaFile.StorageLocation storageLocation, MediaFile.MediaType attachmentType) {
		switch (storageLocation) {
			case EXTERNAL_STORAGE:
				return MediaPaths.publicDirFor(attachmentType);
			default:
				return null;
		}
	}

	public String getRootDirectory(MediaFile.StorageLocation storageLocation) {
		String rootDir = "";
		switch (storageLocation) {
			case EXTERNAL_STORAGE:
				rootDir = MediaPaths.externalCachePath();
				break;
			case INTERNAL_CACHE:
				rootDir = CachePaths.cacheRoot();
				break;
			default:
				break;
		}
		// This method never returns null: a null from the path helpers, or an unhandled location,
		// becomes the empty string.
		if (rootDir == null) {
			rootDir = "";
		}
		return rootDir;
	}

	/**
	 * Unlike getRootDirectory, the helper's return value passes through unchecked; only an
	 * unhandled location is sure to give "".
	 */
	public String resolveCachePath(MediaFile.StorageLocation storageLocation, MediaFile.MediaType attachmentType) {

		String path = "";

		switch (storageLocation) {
			case EXTERNAL_STORAGE:
				path = MediaPaths.downloadPathFor(attachmentType);
				break;
			case INTERNAL_CACHE:
				path = CachePaths.cacheDirFor(attachmentType);
				break;
			default:
				break;
		}
		return path;
	}

}
