package app.cache.bitmap;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.contacts.model2.LogSection;
import app.file.stream.FileHandle;
import app.file.stream.FileInputHandle;
import app.intents.SecureStateHelper;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A cache entry backed by one File whose access mode and location come from its StorageAction. The
 * ImageCacheEntry methods act as their bodies show, not as their names suggest:
 * isValid deletes, getTimestamp returns the length, moveTo writes text, clear picks a
 * free name and init runs a media scan.
 */
public class MediaFile implements ImageCacheEntry {
	public static final String TAG = "e";

	private String fileName;

	@Nullable
	private File file;

	private MediaType mediaType;

	private String errorMessage;

	private StorageLocation location;

	private AccessMode accessMode;

	private StorageAction action;

	private boolean ready;

	private SecurePolicy config;

	/**
	 * Throwing here leaves the factory methods as the only way in, so every instance runs
	 * applyStorageSettings.
	 */
	private MediaFile() {
		throw new IllegalArgumentException("Instance must not be created with default constructor. Use constructor with parameters.");
	}

	private MediaFile(StorageAction action, @Nullable MediaType mediaType, @Nullable String fileName) {
		this.action = action;
		this.mediaType = mediaType;
		this.fileName = fileName;
		// The policy must be loaded before applyStorageSettings, because DOWNLOAD and GALLERY
		// consult it.
		config = SecurePolicyStateFactory.getInstance().loadPolicy();
		applyStorageSettings();
	}

	/**
	 * Enum of Access Modes
	 */
	public enum AccessMode {
		SECURE, STANDARD
	}

	/**
	 * Enum of all media types related to the application
	 */
	public enum MediaType {
		IMAGE, VIDEO, AUDIO, DOCUMENT, SHARE
	}

	/**
	 * Enum of all StorageLocation options
	 */
	public enum StorageLocation {
		INTERNAL_CACHE, EXTERNAL_STORAGE
	}

	/**
	 * Enum of all StorageAction scenarios related to the application
	 */
	public enum StorageAction {
		DOWNLOAD, GALLERY, PREVIEW, CACHE, SHARE, TAKE_PHOTO_VIDEO, UPDATE_AVATAR, UPDATE_AVATAR_CACHE
	}

	/**
	 * Constructor to be used for reading/writing external files
	 *
	 * @param path   path of file to be read
	 * @param action type of configuration, e.g. if it is in context of security, to be used to configure instance
	 */
	public static MediaFile fromPath(String path, StorageAction action) {
		MediaFile media = new MediaFile(action, null, null);
		// The path is resolved only when the policy allowed the action. Otherwise file and
		// fileName stay null and getErrorMessage holds the reason.
		if (media.isReady()) {
			media.setFile(media.resolveFile(path));
			if (media.getFile() != null) {
				media.setFileName(media.getFile().getName());
			}
		}
		return media;
	}

	private File resolveFile(final String path) {
		File result = null;
		// SECURE goes through FileHandle and STANDARD uses a plain File. resolveChild,
		// ensureDirectory and refreshFile branch the same way.
		switch (accessMode) {
			case SECURE:
				FileHandle fh = new FileHandle(path);
				result = fh.file;
				break;
			case STANDARD:
				result = new File(path);
				break;
		}
		return result;
	}

	private File resolveChild(final String path, String name) {
		File result = null;
		switch (accessMode) {
			case SECURE:
				FileHandle fh = new FileHandle(path, name);
				result = fh.file;
				break;
			case STANDARD:
				result = new File(path, name);
				break;
		}
		return result;
	}

	/**
	 * Constructor to be used for writing files
	 *
	 * @param action    type of configuration, e.g. if it is in context of security, to be used to configure instance
	 * @param mediaType type of media, to be used to configure file writing
	 * @param fileName  filename to be stored
	 */
	public static MediaFile of(StorageAction action, MediaType mediaType, String fileName) {
		return new MediaFile(action, mediaType, fileName);
	}

	public static MediaFile cache() {
		return new MediaFile(StorageAction.CACHE, null, null);
	}

	public static MediaFile share() {
		return new MediaFile(StorageAction.SHARE, null, null);
	}

	/**
	 * Utility method to obtain the directory path for a location and this media type
	 */
	private String directoryFor(StorageLocation location) {
		return SecureStateHelper.getInstance().resolveCachePath(location, mediaType);
	}

	public static MediaFile forImageCapture() {
		MediaFile mediaFile = new MediaFile(StorageAction.TAKE_PHOTO_VIDEO, MediaType.IMAGE, BitmapUtils.createImageFileName());
		createFileInDirectory(mediaFile);
		return mediaFile;
	}

	public static MediaFile video() {
		MediaFile mediaFile = new MediaFile(StorageAction.TAKE_PHOTO_VIDEO, MediaType.VIDEO, MediaFileUtils.createVideoFileName());
		createFileInDirectory(mediaFile);
		return mediaFile;
	}

	@Deprecated
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static MediaFile fromExternalStorage(MediaType mediaType,
	                                            String name,
	                                            StorageAction action) {
		MediaFile mediaFile = new MediaFile(action, mediaType, name);
		//Check if restrictions should be applied
		if (mediaFile.isReady()) {

			String path = SecureStateHelper.getInstance().resolveStoragePath(StorageLocation.EXTERNAL_STORAGE, mediaType);
			// A null storage path leaves the entry ready with no file. Only a null child
			// resolution marks it not ready.
			if (path != null) {
				mediaFile.setFile(mediaFile.resolveChild(path, name));
				if (mediaFile.getFile() == null) {
					mediaFile.setReady(false);
				}
			}
		}
		return mediaFile;
	}

	private File ensureDirectory() {
		String dirPath = directoryFor(location);
		File dir = null;
		switch (accessMode) {
			case SECURE:
				dir = new FileHandle(dirPath).file;
				if (!dir.exists()) {
					dir.mkdirs();
				}
				break;
			case STANDARD:
				dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				break;
		}
		return dir;
	}

	/**
	 * Rebuilds the path from the current location, mediaType and fileName, creating the directory
	 * if needed. Callers use it after changing those fields.
	 */
	private void refreshFile() {
		File dir = ensureDirectory();
		switch (accessMode) {
			case SECURE:
				file = new FileHandle(dir.getPath() + File.separator + fileName).file;
				break;
			case STANDARD:
				file = new File((dir.getPath() + File.separator + fileName));
				break;
		}
	}

	/**
	 * Sets the path only. The file itself is created later by one of the write methods.
	 */
	private static boolean createFileInDirectory(MediaFile mediaFile) {
		if (mediaFile.isReady()) {
			File dir = mediaFile.ensureDirectory();
			if (dir != null) {
				mediaFile.file = mediaFile.resolveChild(dir.getAbsolutePath(), mediaFile.fileName);
				return true;
			}
		}
		return false;
	}

	/**
	 * Method to adapt instance rules in the case of a given StorageAction
	 */
	private void applyStorageSettings() {

		// ready is reset on every call, so setAction can re-enable an entry that was denied
		// earlier. Only DOWNLOAD and GALLERY can clear it, and when they do, accessMode and
		// location keep their previous values.
		ready = true;
		switch (this.action) {
			case DOWNLOAD:
			case GALLERY:
				// Downloads and gallery saves are allowed only when the policy's
				// isBiometricEnabled is true. They then use standard access on external storage.
				if (config.isBiometricEnabled()) {
					accessMode = AccessMode.STANDARD;
					location = StorageLocation.EXTERNAL_STORAGE;
				} else {
					ready = false;
					errorMessage = CTAppExtension.getAppContext().getResources().getString(R.string.accessDeniedByAdmin);
				}
				break;
			case PREVIEW:
			case CACHE:
			case SHARE:
				accessMode = AccessMode.SECURE;
				location = StorageLocation.INTERNAL_CACHE;
				break;
			case TAKE_PHOTO_VIDEO:
				accessMode = AccessMode.STANDARD;
				location = StorageLocation.INTERNAL_CACHE;
				break;
			case UPDATE_AVATAR:
				accessMode = AccessMode.STANDARD;
				location = StorageLocation.EXTERNAL_STORAGE;
				break;
			case UPDATE_AVATAR_CACHE:
				accessMode = AccessMode.STANDARD;
				location = StorageLocation.INTERNAL_CACHE;
				break;
		}

		// The file name is ellipsized before it is logged.
		Logger.debug(TAG, "Media Properties: FileName = " + TextFormatUtils.ellipsize(this.fileName)
				+ "\n Media Type = "
				+ this.mediaType
				+ "\n Storage Action Type = "
				+ this.action
				+ "\n Storage Access = "
				+ this.accessMode
				+ "\n Memory Type = "
				+ this.location);
	}

	/********** Getters *******************/

	public String getFileName() {
		return fileName;
	}

	@Nullable
	public File getFile() {
		return file;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public StorageLocation getLocation() {
		return location;
	}

	public SecurePolicy getConfig() {
		return config;
	}

	public AccessMode getAccessMode() {
		return accessMode;
	}

	public StorageAction getAction() {
		return action;
	}

	/**
	 * Points file at the location's root directory, which the directory-only methods (getChildren,
	 * getSize, clearDirectory) require.
	 */
	public void refreshFileFromLocation() {
		file = resolveFile(SecureStateHelper.getInstance().getRootDirectory(location));
	}

	/**
	 * Reports whether the policy allowed the action.
	 */
	public boolean isReady() {
		return ready;
	}

	public boolean isSecure() {
		return accessMode.equals(AccessMode.SECURE);
	}

	/********** Setters ***************/

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public void setLocation(StorageLocation location) {
		this.location = location;
	}

	/**
	 * Returns the length of the file in bytes, or 0 if it does not exist
	 */
	@Override
	public long getTimestamp() {
		if (exists()) {
			return file.length();
		} else {
			return 0;
		}
	}

	public void setConfig(SecurePolicy config) {
		this.config = config;
	}

	/**
	 * Applies FileOps.clearDirectory to this path, which must be a directory
	 *
	 * @return its result, or false if the path does not exist
	 */
	@Override
	public boolean clearDirectory() {
		if (exists()) {
			if (file.isDirectory()) {
				return FileOps.clearDirectory(file);
			} else {
				throw new IllegalStateException("Instance of "
						+ TAG
						+ " should be created with constructor or "
						+ "static method for Directories for using this method!");
			}
		}
		return false;
	}

	public void setAccessMode(AccessMode accessMode) {
		this.accessMode = accessMode;
	}

	/**
	 * Returns the absolute pathname string of this abstract pathname if one exists, or null if one does not
	 *
	 * @return the path
	 */
	@Nullable
	@Override
	public String getPath() {
		return file != null ? file.getAbsolutePath() : null;
	}

	/**
	 * Perform operations related to the new action
	 *
	 * @param action new action performed on a file
	 */
	public void setAction(StorageAction action) {
		this.action = action;
		applyStorageSettings();
	}

	@Override
	public boolean moveTo(final String value) {
		if (this.file != null) {
			try {
				// The file is created before the null check, so a null value leaves an empty file
				// and returns false. A creation IOException is logged and the write is still
				// attempted.
				if (!this.file.exists()) {
					if (!this.file.createNewFile()) {
						return false;
					}
				}
			} catch (IOException e) {
				Logger.errorWithException(TAG, "Error creating new file", e);
			}
			if (value != null) {
				return BitmapFileIo.writeStringToFile(value, accessMode, this.file);
			}
		}
		return false;
	}

	/**
	 * The absolute file path of this abstract pathname if it exists, otherwise null
	 *
	 * @return the path
	 */
	@Nullable
	@Override
	public String getName() {
		return (exists() && file != null) ? file.getAbsolutePath() : null;
	}

	@Override
	public boolean writeStream(InputStream inputStream) {
		if (this.file != null) {
			try {
				// As in moveTo, a missing file is created even when the stream is null.
				if (!this.file.exists()) {
					if (!this.file.createNewFile()) {
						return false;
					}
				}
			} catch (IOException e) {
				Logger.errorWithException(TAG, "Error creating new file", e);
			}
			if (inputStream == null) {
				return false;
			}
			return BitmapFileIo.copyStreamToFile(inputStream, accessMode, this.file);
		}
		return false;
	}

	@Nullable
	@Override
	public Bitmap getScaledBitmap(int reqWidth, int reqHeight) {
		if (exists()) {
			return BitmapFileIo.loadSampledBitmap(this.file, accessMode, reqWidth, reqHeight);
		} else {
			return null;
		}
	}

	/**
	 * Returns the entries for the files in this directory; throws if the path is not a directory.
	 *
	 * @return the list of entries, empty if the path does not exist
	 */
	@NonNull
	@Override
	public ArrayList<ImageCacheEntry> getChildren() {
		if (!exists()) {
			return new ArrayList<ImageCacheEntry>();
		} else if (file.isDirectory()) {
			return FileOps.listChildren(file, action);
		} else {
			throw new IllegalStateException("Instance of "
					+ TAG
					+ " should be created with constructor or "
					+ "static method for Directories for using this method!");
		}
	}

	/**
	 * Stores an image in a newly created file from a Bitmap
	 *
	 * @param bitmap to be stored
	 * @return true if the Bitmap has been stored or the file is null or already exists, else returns false
	 */
	@Override
	public boolean putBitmap(Bitmap bitmap) {
		boolean stored = false;
		try {
			// An existing file is never overwritten. It counts as stored without writing the
			// bitmap.
			if (this.file != null && !this.file.exists()) {
				if (this.file.createNewFile()) {
					stored = BitmapFileIo.writeBitmapToFile(bitmap, this.file, accessMode);
				}
			} else {
				stored = true;
			}
		} catch (IOException e) {
			Logger.errorWithException(TAG, "Write File From Bitmap=", e);
		}
		return stored;
	}

	/**
	 * Creates a new file with a free indexed name in the directory; the path is set to null if that fails
	 */
	@Override
	public void clear() {
		File dir = ensureDirectory();
		File iteratedFile;
		boolean issucceeded;
		int count = 0;
		// The first pass tries fileName unchanged, and later passes try suffixWithIndex(fileName,
		// 1), then 2, and so on. For example, if the plain name and index 1 both exist, index 2 is
		// created. There is no upper bound on the search.
		do {
			String name = this.fileName;
			if (count != 0) {
				name = BitmapFileIo.suffixWithIndex(name, count);
			}
			iteratedFile = resolveFile(dir.getPath() + File.separator + name);
			count++;
		} while (iteratedFile.exists());

		try {
			issucceeded = iteratedFile.createNewFile();
		} catch (IOException e) {
			Logger.errorWithException(TAG, "Error creating Iterated File", e);
			issucceeded = false;
		}
		if (issucceeded) {
			// fileName follows the chosen name so that a later refreshFile resolves the same file.
			this.fileName = iteratedFile.getName();
			this.file = iteratedFile;
		} else {
			this.file = null;
		}
	}

	@Nullable
	@Override
	public Bitmap getBitmap() {
		return exists() ? BitmapFileIo.loadBitmap(this.file, accessMode) : null;
	}

	@Override
	public boolean writeBytes(ByteArrayOutputStream byteArrayOutputStream) {
		if (this.file != null) {
			try {
				// saveToFile relies on this to create the destination when it is missing.
				if (!this.file.exists()) {
					if (!this.file.createNewFile()) {
						return false;
					}
				}
			} catch (IOException e) {
				Logger.errorWithException(TAG, "Error creating new file", e);
			}
			if (byteArrayOutputStream == null) {
				return false;
			}
			return BitmapFileIo.writeStreamToFile(byteArrayOutputStream, accessMode, this.file);
		}
		return false;
	}

	/**
	 * Deletes the file if it exists
	 *
	 * @return true if the file was deleted
	 */
	@Override
	public boolean isValid() {
		return exists() && this.file != null && this.file.delete();
	}

	/**
	 * If the path is file, it checks if this file exists. If it is a folder, checks if this path exists
	 *
	 * @return if the path/file exists
	 */
	@Override
	public boolean exists() {
		return this.file != null && this.file.exists();
	}

	/**
	 * If the path does not exist, returns 0; if it is not a directory, throws.
	 * Otherwise, returns the size of this directory.
	 *
	 * @return the number of bytes
	 */
	@Override
	public long getSize() {
		if (!exists()) {
			return 0;
		} else if (this.file.isDirectory()) {
			return FileOps.directorySize(this.file);
		} else {
			throw new IllegalStateException("Instance of "
					+ TAG
					+ " should be created with constructor or "
					+ "static method for Directories for using this method!");
		}
	}

	/**
	 * Scans this file to let the media provider know so that it is listed in gallery
	 *
	 * @param context the context used for scanning
	 */
	@Override
	public void init(Context context) {
		if (context != null &&
				this.file != null &&
				this.file.exists()) {
			// Null MIME types let the scanner infer the type from the file extension. A null
			// callback means no completion is reported.
			MediaScannerConnection.scanFile(context, new String[]{this.file.getPath()}, null, null);
		}
	}

	/**
	 * Returns the time that the file denoted by this abstract pathname was last modified
	 *
	 * @return a long value representing the time the file was last modified, measured in milliseconds since the epoch
	 */
	@Override
	public long getLastModified() {
		return this.file != null && this.file.exists() ? this.file.lastModified() : 0;
	}

	/**
	 * Refreshes the path according to the existing rules
	 */
	@Override
	public void release() {
		refreshFile();
	}

	/**
	 * Copies the contents of the given file into this entry's file
	 *
	 * @param shareFile        file to be stored
	 * @param storageAccessMode type of access given to the source file
	 * @return true if storage was successful or the source file is missing, and false otherwise
	 */
	@Override
	public boolean saveToFile(File shareFile, AccessMode storageAccessMode) {
		boolean success = true;

		if (shareFile != null && shareFile.exists()) {
			InputStream iStream = null;
			ByteArrayOutputStream oStream = null;
			try {
				// The whole source is buffered in memory in 4096-byte reads before being written,
				// so memory use grows with the file size.
				byte[] inputBuffer = new byte[4096];
				oStream = new ByteArrayOutputStream();

				// The source's own access mode selects the reader. This entry's accessMode governs
				// only the write.
				if (storageAccessMode.equals(AccessMode.SECURE)) {
					FileInputHandle dh = new FileInputHandle(shareFile);
					iStream = dh.inputStream;
				} else {
					iStream = new FileInputStream(shareFile);
				}

				int bytesRead;
				while ((bytesRead = iStream.read(inputBuffer)) != -1) {
					oStream.write(inputBuffer, 0, bytesRead);
				}
				success = writeBytes(oStream);
			} catch (IOException e) {
				Logger.errorWithException(TAG, "writeFileToStorage", e);
				success = false;
			} finally {
				if (iStream != null) {
					try {
						iStream.close();
					} catch (IOException e) {
						Logger.logError(TAG,
								LogSection.General,
								"writeFileToStorage() ios.close() exception: "
										+ e.getMessage());
					}
				}
				if (oStream != null) {
					try {
						oStream.close();
					} catch (IOException e) {
						Logger.logError(TAG,
								LogSection.General,
								"writeFileToStorage() ous.close() exception: "
										+ e.getMessage());
					}
				}
			}
		}

		return success;
	}

	/**
	 * Repoints this entry at the root directory of its location and then clears that directory.
	 * Afterwards file refers to the directory, no longer to the file it held before.
	 */
	public boolean clearLocation() {
		file = resolveFile(SecureStateHelper.getInstance().getRootDirectory(location));
		return clearDirectory();
	}

	/**
	 * Uses the SHARE media type's cache path whatever this entry's own mediaType is, and leaves
	 * file pointing at that directory.
	 */
	public boolean clearShared() {
		file = resolveFile(SecureStateHelper.getInstance().resolveCachePath(location, MediaType.SHARE));
		return clearDirectory();
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
