package app.cache.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.stream.FileHandle;
import app.file.stream.FileInputHandle;
import app.file.stream.FileOutputHandle;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.sl2_bb.CTAppExtension;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Collection of static utility methods that simplify cache management.
 */
public class CacheUtils {

	private static final String TAG = "b";

	public static final int NO_VALUE = -1;

	/**
	 * Parses a string to produce a timestamp value.
	 *
	 * @param timestamp a timestamp value represented as string
	 * @return the timestamp represented by the string
	 * @throws java.text.ParseException if the string could not be parsed
	 */
	@Deprecated
	public static long parseTimestampPadded(String timestamp) throws java.text.ParseException {
		// Only the GMT zone is applied, so the trailing Z is read as a literal and never as an
		// offset.
		final TimeZone tz = TimeZone.getTimeZone("GMT");
		// Pads the fraction of a second to three digits
		String formattedTimestamp;
		// Normalizes the fraction to three digits before parsing. Length 23 such as "...:00.12Z"
		// becomes "...:00.120Z", length 22 gains "00Z", length 20 "...:00Z" becomes "...:00.000Z",
		// and length 19 gains ".000Z".
		switch (timestamp.length()) {
			case 23:
				formattedTimestamp = timestamp.substring(0, timestamp.length() - 1) + "0Z";
				break;
			case 22:
				formattedTimestamp = timestamp.substring(0, timestamp.length() - 1) + "00Z";
				break;
			case 20:
				formattedTimestamp = timestamp.substring(0, timestamp.length() - 1) + ".000Z";
				break;
			case 19:
				formattedTimestamp = timestamp + ".000Z";
				break;
			// Longer input keeps its first 23 characters plus Z, which drops extra fraction
			// digits. Length 21 or anything under 19 makes substring throw
			// StringIndexOutOfBoundsException instead of ParseException.
			default:
				formattedTimestamp = timestamp.substring(0, 23) + "Z";
				break;
		}
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(tz);
		final Date date;
		if (TextUtils.isEmpty(formattedTimestamp)) {
			date = sdf.parse(timestamp);
		} else {
			date = sdf.parse(formattedTimestamp);
		}
		return date.getTime();
	}

	/**
	 * Parses a string to produce a timestamp value.
	 *
	 * @param timestamp a timestamp value represented as string
	 * @return the timestamp represented by the string
	 * @throws java.text.ParseException if the string could not be parsed
	 */
	@Deprecated
	public static long parseTimestampTruncated(String timestamp) throws java.text.ParseException {
		final TimeZone tz = TimeZone.getTimeZone("GMT");
		// Keeps only up to whole seconds, dropping any fraction or suffix. Input shorter than 19
		// characters throws StringIndexOutOfBoundsException.
		final String formattedTimestamp = timestamp.substring(0, 19) + "Z";
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(tz);
		return sdf.parse(formattedTimestamp).getTime();
	}

	/**
	 * Parses a string to produce a timestamp value.
	 *
	 * @param timestamp a timestamp value represented as string
	 * @return the timestamp represented by the string
	 * @throws java.text.ParseException if the string could not be parsed
	 */
	public static long parseTimestampAuto(@NonNull String timestamp) throws java.text.ParseException {
		// The pattern is picked by whether a dot and a Z are present. Every branch parses in GMT,
		// including the ones without Z.
		final TimeZone tz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf;
		if (timestamp.contains(".") && timestamp.contains("Z")) {
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		} else if (timestamp.contains(".") && !timestamp.contains("Z")){
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		} else if (!timestamp.contains(".") && timestamp.contains("Z")){
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		}
		sdf.setTimeZone(tz);
		return sdf.parse(timestamp).getTime();
	}

	public static boolean exportCoreDb(Context context) {
		// Returns false without copying if any storage permission is missing.
		if (!PermissionHelper.missingStoragePermissions(context).isEmpty()) {
			return false;
		}
		boolean exported = true;
		String currentDbPath = context.getDatabasePath("DATABASE_CORE").getPath();
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			File currentDb = new FileHandle(currentDbPath).file;
			inputStream = new FileInputHandle(currentDb).inputStream;
			String backupPath = Environment.getExternalStorageDirectory()
					+ "//database_core.sqlite";
			File backupDb = new FileHandle(backupPath).file;
			// An existing backup is deleted and recreated so that the copy starts from an empty
			// file.
			if (backupDb.exists()) {
				backupDb.delete();
				backupDb.createNewFile();
			}
			output = new FileOutputHandle(backupPath).outputStream;
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((length = inputStream.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			inputStream.close();
		} catch (Exception e) {
			Logger.errorWithException(TAG, "exportCoreDB", e);
			exported = false;
		} finally {
			try { if (output != null) output.close(); } catch (Exception ignored) { }
			try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) { }
		}
		return exported;
	}

	public static boolean exportUiDb(Activity activity) {
		// Returns false if the permission request, made with request code 1, does not report the
		// permission as granted.
		if (!PermissionHelper.requestStoragePermission(activity,
				1)) {
			return false;
		}
		boolean exported = true;
		String currentDbPath = activity.getDatabasePath("SECURE_LINE_DB").getPath();
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			File currentDb = new FileHandle(currentDbPath).file;
			inputStream = new FileInputHandle(currentDb).inputStream;
			String backupPath = Environment.getExternalStorageDirectory()
					+ "//database_ui.sqlite";
			File backupDb = new FileHandle(backupPath).file;
			if (backupDb.exists()) {
				backupDb.delete();
				backupDb.createNewFile();
			}
			output = new FileOutputHandle(backupPath).outputStream;
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			inputStream.close();
		} catch (Exception e) {
			Logger.errorWithException(TAG, "exportUiDB", e);
			exported = false;
		} finally {
			try { if (output != null) output.close(); } catch (Exception ignored) { }
			try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) { }
		}
		return exported;
	}

	@Nullable
	public static File getCoreDbFile() {
		return getDbFile("DATABASE_CORE");
	}

	@Nullable
	public static File getUiDbFile() {
		return getDbFile("SECURE_LINE_DB");
	}

	@Nullable
	private static File getDbFile(String dbName) {
		String dbPath = CTAppExtension.getAppContext().getDatabasePath(dbName).getPath();
		return new FileHandle(dbPath).file;
	}

	/**
	 * Null returns null. The unquoted Z writes the default zone's offset, for example "+0100".
	 */
	public static String formatLocalIsoMillis(Long utcTimeMillis) {
        if (utcTimeMillis == null){return null;}
        final TimeZone tz = TimeZone.getDefault();
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        sdf.setTimeZone(tz);
        return sdf.format(utcTimeMillis);
    }

	public static String formatLocalIso(Long utcTimeMillis) {
        if (utcTimeMillis == null){return null;}
        final TimeZone tz = TimeZone.getDefault();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");

        sdf.setTimeZone(tz);
        return sdf.format(utcTimeMillis);
    }

	public static String formatGmtIsoMillis(Long utcTimeMillis) {
        if (utcTimeMillis == null){return null;}
        final TimeZone tz = TimeZone.getTimeZone("GMT");
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        sdf.setTimeZone(tz);
        return sdf.format(utcTimeMillis);
    }

	public static String formatGmtIso(Long utcTimeMillis) {
        if (utcTimeMillis == null){return null;}
        final TimeZone tz = TimeZone.getTimeZone("GMT");
        // Writes neither a fraction nor a zone suffix, so the zone is not visible in the result.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        sdf.setTimeZone(tz);
        return sdf.format(utcTimeMillis);
    }

	/**
	 * Returns a UTC date and time string representing the current moment.
	 * @return a datetime string in the UTC normalized form
	 */
	public static String nowGmtIsoMillis() {
        final TimeZone tz = TimeZone.getTimeZone("GMT");
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(tz);
        return sdf.format(new Date());
    }

	/**
	 * Returns a UTC date and time string representing the time stamp.
	 * @param time the timestamp
	 * @return a datetime string in the UTC normalized form
	 * @see #formatGmtIsoMillis(Long) variant of this method
	 */
	public static String formatGmtIsoMillisValue(long time) {
		final TimeZone tz = TimeZone.getTimeZone("GMT");
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(tz);
		return sdf.format(time);
	}

	/**
	 * Returns a human-readable string representing a date and hour of given
	 * timestamp.
	 * @param timestamp the timestamp
	 * @return formatted string value
	 */
	public static String formatUtcHour(long timestamp) {
		final TimeZone tz = TimeZone.getTimeZone("UTC");
		// For example, 0 formats as "1970010100".
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");

		sdf.setTimeZone(tz);
		return sdf.format(timestamp);
	}


	private static void logFilesRecursive(String path, String logTag) {
		File root = new File(path);
		// listFiles returns null when the path is not a readable directory, and the loop would
		// then throw NullPointerException.
		File[] files = root.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				Logger.debug(logTag, file.getAbsolutePath());
			} else if (file.isDirectory()) {
				// Descends depth-first and logs only regular files.
				logFilesRecursive(file.getAbsolutePath(), logTag);
			}
		}
	}

	public static void logInternalStorage(Context context) {
		String filesDirPath = context.getApplicationInfo().dataDir;
		logFilesRecursive(filesDirPath, "InternalStorageFile");
	}

}
