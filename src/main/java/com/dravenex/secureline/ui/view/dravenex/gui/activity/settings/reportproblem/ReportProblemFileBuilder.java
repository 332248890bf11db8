/*
 * Builds the files for a problem report: an encrypted zip of stored logs plus diagnostics, an
 * optional copy of a picked screenshot, and an intent that carries both. createLogFile recreates
 * logFile.gzip in the cache's reportProblemFiles folder and has writeLogZip fill it, first with a
 * log entry and then with a header entry. The log entry is read from MemberRepository page by page
 * through LogPageIterator, then followed by process exit reasons, notification channels and device
 * details. createEmailIntent copies the picked image into the same folder and lists both file
 * paths in the intent. The only field is the log tag, so methods keep no state between calls.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.reportproblem;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.util.AppPreferences;
import app.cache.util.CacheUtils;
import app.contacts.model3.MemberInfo;
import app.log.Logger;
import app.core.base.feature.data.manager.SyncManager;
import app.data.manager.MemberRepository;
import app.contacts.model2.LogEntry;
import app.contacts.model2.LogSection;
import device.identity.DeviceUtils;
import app.file.stream.FileHandle;
import app.file.stream.FileOutputHandle;
import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;

import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.shim.container.good.service.EmailServiceClient;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationChannels;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DeviceTypes;
import com.dravenex.secureline.ui.view.dravenex.util.SystemInfo;
import com.dravenex.secureline.ui.view.dravenex.util.zip.ZipEncryptOutputStream;
import com.dravenex.sl2_bb.CTAppExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ReportProblemFileBuilder {

    private final String logTag = ReportProblemFileBuilder.class.getName();

    ReportProblemFileBuilder() {

    }

    /**
     * Writes the entry only when getHeaderBytes returns data, so with no stored login info the zip
     * has no entry of this name.
     */
    private void writeHeaderEntry(ZipOutputStream zos, String entryName) throws IOException {
        byte[] headerData = getHeaderBytes();

        if (null != headerData) {
            //create an entry for this file in the resulting zip file
            ZipEntry zipEntry = new ZipEntry(entryName);

            //associate this entry with the zip output stream
            zos.putNextEntry(zipEntry);
            //write the data we want to compress
            zos.write(headerData, 0, headerData.length);
            //close the entry in the zip output stream
            zos.closeEntry();

        }

    }

    private void writeLogsEntry(ZipOutputStream zos, String entryName) throws IOException {
        // Index 0 is the first log id and index 1 the last; a null pair means nothing is written,
        // not even an empty entry.
        Long[] mbrIds = MemberRepository.getInstance().getFirstLastLogId();

        if (null == mbrIds) {
            return;
        }

        //create an entry for this file in the resulting zip file
        ZipEntry zipEntry = new ZipEntry(entryName);

        //associate this entry with the zip output stream
        zos.putNextEntry(zipEntry);

        String lineSeparator = System.lineSeparator();
        int pageItems = 200;
        // With first id 1, last id 450 and 200 items a page, pages start at 1, 201 and 401; after
        // the third the offset is 601, which is not below 450, so paging stops.
        Iterator<ArrayList<LogEntry>> logs = new LogPageIterator(mbrIds[0], mbrIds[1], pageItems);
        try {
            while (logs.hasNext()) {
                ArrayList<LogEntry> mailList = logs.next();
                StringBuilder stringBuilder = new StringBuilder();
                for (LogEntry logEntry :
                        mailList) {
                    stringBuilder.append(logEntry.toString()).append(lineSeparator);
                }
                String line = stringBuilder.toString();
                // getBytes() with no argument uses the platform default charset, as do the other
                // writes into this entry.
                byte[] data = line.getBytes();

                //write the data we want to compress
                zos.write(data, 0, data.length);
            }
            // The diagnostics go into the same entry right after the last log line, with no
            // separator of their own.
            String processExitReasons = getProcessExitReasons();
            zos.write(processExitReasons.getBytes());
            String channels = getChannelsList();
            zos.write(channels.getBytes());
            String deviceInfo = getDeviceInfo();
            zos.write(deviceInfo.getBytes());

        } catch (Exception e) {
            // Any failure while paging or building the diagnostics skips everything after it and
            // writes this message instead; the entry is still closed below so the second entry can
            // follow.
            String errMsg = "Error on generating/applying page=" + e.getMessage();
            byte[] data = errMsg.getBytes();
            Logger.logDebug(logTag, LogSection.Network, errMsg);
            //write the data we want to compress
            zos.write(data, 0, data.length);
        }
        //close the entry in the zip output stream
        zos.closeEntry();

    }

    /**
     * Each field sits in its own try, so a failing lookup drops only that field and the rest still
     * appear, e.g. "Device: ANDROID_API_V=33;App: ..." when only the name and later fields fail.
     * The text always starts with "Device: " and always contains "App: ".
     */
    private String getDeviceInfo() {
        String res = "Device: ";
        try {
            res += "NAME=" + DeviceUtils.getBrand() + "," + DeviceUtils.getManufacturer() + "," + DeviceUtils.getModel() + ";";
        } catch (Exception ignored) {
        }
        try {
            res += "ANDROID_API_V=" + DeviceUtils.getSdkInt() + ";";
        } catch (Exception ignored) {
        }
        try {
            res += "ANDROID_V=" + DeviceUtils.getOsVersion() + ";";
        } catch (Exception ignored) {
        }

        try {
            res += "TYPE=" + DeviceUtils.getDeviceType(CTAppExtension.getAppContext()) + ";";
        } catch (Exception ignored) {
        }

        try {
            res += "NOTIF_ENABLED=" + DeviceUtils.areNotificationsEnabled(CTAppExtension.getAppContext()) + ".";
        } catch (Exception ignored) {
        }
        try {
            res += "LOGS_COUNT=" + MemberRepository.getInstance().getLogCount() + ".";
        } catch (Exception ignored) {
        }

        res += "App: ";

        try {
            res += "APP_TYPE=" + DeviceTypes.getBlackBerryTypeId() + "(AppType.j);";
        } catch (Exception ignored) {
        }

        try {
            res += "APP_VERSION=" + DeviceUtils.getAppVersion(CTAppExtension.getAppContext()) + ".";
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * A null password gives a plain zip; otherwise every zip byte passes through the encrypting
     * stream before the file. The log entry is written before the header entry. The zip stream is
     * closed before the encrypting stream so the zip's final records pass through it, and close
     * failures are logged rather than thrown.
     */
    private void writeLogZip(File file, @Nullable String password) throws IOException, FileNotFoundException {
        ZipOutputStream zos = null;
        ZipEncryptOutputStream zeos = null;

        try {

            // With a password the zip content is written through an encrypting stream
            if (null != password) {
                zeos = new ZipEncryptOutputStream(new FileOutputHandle(file).outputStream, password);
                zos = new ZipOutputStream(zeos);
            } else {
                zos = new ZipOutputStream(new FileOutputHandle(file).outputStream);
            }

            writeLogsEntry(zos, "logFile.txt");
            writeHeaderEntry(zos, "logInSys.txt");
        } finally {

            if (null != zos) {
                try {
                    zos.close();
                } catch (IOException ioException) {
                    Logger.logError(logTag, LogSection.Network, "loadExternalImageFromStorage() zos.close() exception: " + ioException.getMessage());
                }
            }
            if (null != zeos) {
                try {
                    zeos.close();
                } catch (IOException ioException) {
                    Logger.logError(logTag, LogSection.Network, "loadExternalImageFromStorage() zeos.close() exception: " + ioException.getMessage());
                }
            }

        }

    }

    /**
     * Only a null stored value yields null; any non-null value, even an empty one, gets three
     * newlines appended and so becomes non-empty bytes.
     */
    @Nullable
    private byte[] getHeaderBytes() {
        String headerData = AppPreferences.getLogInSystemInfo(CTAppExtension.getAppContext());
        if (headerData != null) {
            headerData += "\n\n\n";
        } else {
            headerData = "";
        }

        byte[] result = null;
        if (!headerData.isEmpty()) {
            result = headerData.getBytes();
        }
        return result;
    }

    // Pages through the stored log entries by id
    private static class LogPageIterator implements Iterator<ArrayList<LogEntry>> {

        /**
         * Start id of the next page; it grows by pageSize on each next(), whatever number of rows
         * the page returned.
         */
        private long nextOffsetId;
        private long maxId;
        private int pageSize;

        LogPageIterator(long startId, long lastId, int pageSize) {
            nextOffsetId = startId;
            maxId = lastId;
            this.pageSize = pageSize;
        }

        @NonNull
        @Override
        public ArrayList<LogEntry> next() {
            // next() does not check hasNext(), so a call past the end still queries the
            // repository.
            ArrayList<LogEntry> res = MemberRepository.getInstance().getPagedLogs(nextOffsetId, pageSize);
            nextOffsetId += pageSize;
            return res;
        }

        @Override
        public boolean hasNext() {
            // Paging ends once the next start id reaches or passes the last id.
            return nextOffsetId < maxId;
        }
    }

    /**
     * The heading line is always returned; below API 30, or if the lookup throws, it is the only
     * content. With a null package and pid 0 the platform returns this app's records for all
     * processes, here at most 5, each prefixed with its time in GMT and local form.
     */
    @TargetApi(30)
    @NonNull
    private String getProcessExitReasons() {
        StringBuilder result = new StringBuilder();
        result.append("App Process Exit Reasons:\n");
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                ActivityManager activityManager = (ActivityManager) CTAppExtension.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ApplicationExitInfo> applicationExitInfoList = activityManager.getHistoricalProcessExitReasons(null, 0, 5);
                for (ApplicationExitInfo exitInfo :
                        applicationExitInfoList) {
                    result.append("ISOTime=").append(CacheUtils.formatGmtIso(exitInfo.getTimestamp())).append(";");
                    result.append("LocalTime=").append(CacheUtils.formatLocalIso(exitInfo.getTimestamp())).append(";");
                    result.append(exitInfo.toString()).append("\n");
                }
            } catch (Exception e) {
                Logger.debug(logTag, "Exception generating process exits:" + e.getMessage());
            }
        }
        return result.toString();
    }

    /**
     * A failure yields a fixed message so the log entry still gets its remaining diagnostics.
     */
    private String getChannelsList() {
        try {
            return NotificationChannels.getInstance().describeChannels(CTAppExtension.getAppContext());
        } catch (Exception ignore){
            return "Exception thrown on channels list generation.";
        }
    }

    /**
     * Reads the whole picked image into memory and writes it to screenshot.jpg in the
     * reportProblemFiles cache folder, replacing any earlier copy. Returns that path, or "" when
     * the stream cannot be opened or any IO step fails. The folder is made by createLogFile; if it
     * is absent, createNewFile throws and the result is "".
     */
    private String prepareImageToSend(Context context, Uri scrUri) {
        InputStream iStream = null;
        String attachmentPath = "";

        try {
            iStream = context.getContentResolver().openInputStream(scrUri);
            if (iStream == null) {
                return attachmentPath;
            }

            byte[] inputData = BitmapUtils.readAllBytes(iStream);

            String attachmentDirPath = context.getCacheDir() + "/reportProblemFiles";

            attachmentPath = attachmentDirPath + "/screenshot.jpg";

            File attachment = new FileHandle(attachmentPath).file;
            if (attachment.exists()) {
                if (attachment.delete()) {
                    attachment.createNewFile();
                } else {
                    Logger.debug(logTag, "Error in deleting screenshot");
                }
            } else {
                attachment.createNewFile();
            }
            // Write the bytes in file
            FileOutputHandle handle = new FileOutputHandle(attachment);
            OutputStream os = handle.outputStream;
            try {
                os.write(inputData);
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException ioException) {
            Logger.errorWithException(logTag, "Error processing screenshot: ", ioException);
            return "";
        } finally {
            if (null != iStream) {
                try {
                    iStream.close();
                } catch (IOException ioException) {
                    Logger.logError(logTag, LogSection.Network, "prepareImageToSend() iStream.close() exception: " + ioException.getMessage());
                }
            }
        }

        return attachmentPath;
    }

    /**
     * path always holds the source path given; drawable and success are set only when a preview
     * was made.
     */
    static class ScreenshotResult {
        @Nullable
        String path;
        Drawable drawable;
        boolean success = false;

    }

    /**
     * Decodes the image scaled to fit dimension by dimension, compresses it to JPEG at quality
     * 100, decodes those bytes again at the same bounds and wraps the result in a drawable. A null
     * first decode leaves success false and drawable null.
     */
    ScreenshotResult buildScreenshotPreview(Context context, int dimension, @NonNull String screenShotSourcePath) {

        ScreenshotResult resultParams = new ScreenshotResult();
        resultParams.path = screenShotSourcePath;
        byte[] bitmapData = null;
        ByteArrayOutputStream bos = null;

        try {
            //Create scaled bitmap
            Bitmap scaledBitmap = BitmapUtils.decodeSampledBitmap(screenShotSourcePath, dimension, dimension);

            if (scaledBitmap != null) {
                bos = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bitmapData = bos.toByteArray();
                // Recycle original ...
                scaledBitmap.recycle();

            } else {
                Logger.warn(logTag, "Took Photo bitmap is null");
            }


            // bitmapData stays null only when the first decode gave no bitmap.
            if (bitmapData != null) {

                Bitmap bitmap2 = BitmapUtils.decodeBitmapFromBytes(bitmapData, dimension, dimension);

                Drawable d = new BitmapDrawable(context.getResources(), bitmap2);
                resultParams.drawable = d;
                resultParams.success = true;
            }

        } catch (NoSuchElementException noSuchElementException) {
            Logger.errorWithException(logTag, "NoSuchElementException", noSuchElementException);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioException) {
                    Logger.logError(logTag, LogSection.Network, "copyAndSaveScreenshot() bos.close() exception: " + ioException.getMessage());
                }
            }
        }
        return resultParams;
    }

    /**
     * The log file path is always the first list item. The screenshot is copied only when filePath
     * is non-null, but its bytes are read from filePhotoUri, and a failed copy adds "" to the
     * list. The intent targets the in-app chooser activity and carries the paths as a string list
     * under EXTRA_STREAM.
     */
    Intent createEmailIntent(Context context, String logFile, String filePath, Uri filePhotoUri, String fileProviderAuthorities, String supportEmail, String emailSubject, String emailtext, String title) {
        String attachmentFilePath;
        ArrayList<String> files = new ArrayList<>();
        files.add(logFile);

        if (filePath != null) {
            attachmentFilePath = prepareImageToSend(context, filePhotoUri);
            files.add(attachmentFilePath);
        }

        Intent emailIntent = new Intent(CTAppExtension.getAppContext(), SecureLinkifyActionChooser.class);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailtext);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, supportEmail);


        emailIntent.putExtra(Intent.EXTRA_STREAM, files);
        // The sendto: data carries the support address as well as the EXTRA_EMAIL extra above.
        emailIntent.setData(Uri.parse("sendto:"+ supportEmail));
        emailIntent.putExtra("SL2_IGNORE_NOT_AUTHORIZED_STATE_BOOL_EXTRA", true);
          return emailIntent;

    }

    /**
     * Contact info is loaded with the cached timestamp; when it is missing, the fields print as
     * the text "null", e.g. "User: null null".
     */
    String buildUserEmailBody(Context context, String text) {
        String appVersionName = SystemInfo.getAppVersionName();
        long cachedTimestamp = AppPreferences.getCachedTimestamp(context);

        MemberInfo memberInfo = SyncManager.getInstance().loadContactInfo(cachedTimestamp);
        String uName = null;
        String uSurName = null;
        String uEmail = null;
        String organization = null;
        if (memberInfo != null) {
            uName = memberInfo.getFirstName();
            uSurName = memberInfo.getLastName();
            uEmail = memberInfo.getEmail();
            organization = memberInfo.getOrganization();
        }
        return "Application version: " + appVersionName + "\nUser: " + uName + " " + uSurName + "\nUser Email: " + uEmail + "\nOrganization: " + organization + "\n\n" + text;
    }

    /**
     * A null userName or userDomain prints as the text "null".
     */
    String buildNamedEmailBody(String userName, String userDomain, String text) {
        String appVersionName = SystemInfo.getAppVersionName();
        return "Application version: " + appVersionName + "\nUser Name: " + userName + "\nDomain: " + userDomain + "\n\n" + text;
    }

    /**
     * Returns the absolute path of the written zip, or "" if any step throws. An old file is
     * deleted and recreated so each report starts from an empty file. The password comes from the
     * constant bytes read as UTF-8, so the zip from this path goes through the encrypting stream.
     */
    @NonNull
    String createLogFile(Context context) {
        try {
            String filesDirPath = context.getCacheDir() + "/reportProblemFiles";
            File filesDir = new FileHandle(filesDirPath).file;
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            File logFile = new FileHandle(filesDir, "logFile.gzip").file;

            if (logFile.exists()) {
                if (logFile.delete()) {
                    logFile.createNewFile();
                } else {
                    Logger.debug(logTag, "Error in deleting log file");
                }
            } else {
                logFile.createNewFile();
            }

            String logFilePath = logFile.getAbsolutePath();

            String password = AppUtils.bytesToUtf8String(AppUtils.getConstantBytes());
            writeLogZip(logFile, password);

            return logFilePath;
        } catch (Exception ex) {
            Logger.errorWithException(logTag, "Error processing Logs: ", ex);
            return "";
        }
    }

    boolean isProviderAvailable() {
        return new EmailServiceClient().isEmailAvailable();
    }

    /**
     * Reporting with a screenshot is allowed only when the loaded policy has both the root check
     * and biometrics enabled.
     */
    boolean isReportingAllowed() {
        SecurePolicy p = SecurePolicyStateFactory.getInstance().loadPolicy();
        return p.isRootCheckEnabled() && p.isBiometricEnabled();
    }
}
