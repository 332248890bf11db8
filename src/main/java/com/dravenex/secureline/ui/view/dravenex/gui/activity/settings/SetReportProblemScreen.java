/*
 * Collects a problem description, an optional gallery screenshot and the app's stored logs, and
 * hands them to an email chooser activity as a report. Pressing done checks the text and
 * EmailServiceClient availability, then runs LogsTask. Its background step writes
 * cacheDir/reportProblemFiles/logFile.gzip through writeLogsZip with a key built by AppUtils; the
 * zip holds paged log records, channel and device details and the stored login system info. Its
 * main-thread step passes the result to launchEmailIntent, which adds the report body, a cached
 * screenshot copy and the archive path, starts SecureLinkifyActionChooser and closes the screen.
 * Screenshot state lives in screenshotUri and screenshotPath, which the gallery button sets or
 * clears together.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model3.MemberInfo;
import app.log.Logger;
import app.core.base.feature.data.manager.SyncManager;
import app.data.manager.MemberRepository;
import app.contacts.model2.LogEntry;
import app.contacts.model2.LogSection;
import app.common.util.AppPreferences;
import device.identity.DeviceUtils;
import app.file.stream.FileHandle;
import app.file.stream.FileOutputHandle;
import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.shim.container.good.service.EmailServiceClient;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationChannels;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DeviceTypes;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.SystemInfo;
import com.dravenex.secureline.ui.view.dravenex.util.zip.ZipEncryptOutputStream;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * bindClickListeners registers this activity as the listener for the cancel, done and gallery
 * buttons, so a tap on any of them goes through onClick.
 */
public class SetReportProblemScreen extends BaseAnimatedActivity {

  /**
   * Returned in place of a file path by saveScreenshotToCache, buildLogsAttachment and
   * prepareLogsArchive when writing fails.
   */
  private static final String ERROR_OCCURRED = "Error_occurred";
  /**
   * Permission request codes 9004, 9005 and 9006. onRequestPermissionsResult logs results for all
   * three, but only the first two lead to a follow-up action.
   */
  public static final int REQUEST_CODE_SEND_REPORT = 9004;
  public static final int REQUEST_CODE_PICK_IMAGE = REQUEST_CODE_SEND_REPORT + 1;
  public static final int REQUEST_CODE_OTHER = REQUEST_CODE_SEND_REPORT + 2;
  public static final String REPORT_PROBLEMS_FROM_APP_EXTRA = "REPORT_PROBLEMS_FROM_APP_EXTRA";
  public static final String TAG = SetReportProblemScreen.class.getSimpleName();


  /**
   * Shows the picked screenshot. loadScreenshotFromPath fills it, and scaleScreenshotView then
   * resizes both its drawable and its layout to fit a 250dp box.
   */
  protected ImageView screenshotView;
  protected Button galleryButton;

  private SecureTextView headerTitle;
  private SecureEditText problemEditText;
  private View cancelButton;
  private View doneButton;
  /**
   * Target pixel size for the thumbnail decode in loadScreenshotFromPath, read from a dimension
   * resource and truncated to int by the cast.
   */
  private int avatarSize;

  /**
   * Read only by buildLogsAttachment, where it decides whether a logInSys.txt entry is added.
   * writeLogsZip tries to add that entry without checking this flag.
   */
  protected boolean includeSystemInfo = false;

  /**
   * JPEG bytes of the picked image at quality 100, decoded again for the thumbnail. Null when the
   * file could not be decoded.
   */
  private byte[] screenshotBytes;

  /**
   * Content URI from the picker result. launchEmailIntent copies from it into the cache to attach
   * the screenshot.
   */
  private Uri screenshotUri;

  /**
   * File-system path resolved from the same URI. Whether it is empty decides the gallery button's
   * label and whether a tap removes the screenshot or picks a new one.
   */
  private String screenshotPath;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_report_problem);

    // bindViews must run before bindClickListeners and before headerTitle is used, since both read
    // the fields it assigns.
    bindViews();
    bindClickListeners();

    headerTitle.setText(getString(R.string.whatHappened));
    avatarSize = (int) getResources().getDimension(R.dimen.userAvatarSize);
  }

  /**
   * Network response callback from the base class. This screen ignores every response.
   */
  @Override
  public void onResponse(String jsonResp, Object website, Object method) throws Exception {
    // Do nothing...
  }

  /**
   * Builds one text of key=value fields. Each getter sits in its own try, so a failing one only
   * drops its field while the rest still appear. With every call succeeding the shape is Device:
   * NAME=maker,model,product;ANDROID_API_V=..;ANDROID_V=..;TYPE=..;NOTIF_ENABLED=true.App:
   * APP_TYPE=..(AppType.j);APP_VERSION=... with no space before App:.
   */
  private String buildDeviceAndAppInfo() {
    String deviceAppInfo = "Device: ";

    try {
      deviceAppInfo += "NAME=" +
                       DeviceUtils.getManufacturer() +
                       "," +
                       DeviceUtils.getModel() +
                       "," +
                       DeviceUtils.getProduct() + ";";
    } catch (Exception e) {
      // Do Nothing
    }


    try {
      deviceAppInfo += "ANDROID_API_V=" + DeviceUtils.getSdkInt() + ";";
    } catch (Exception e) {
      // Do Nothing
    }

    try {
      deviceAppInfo += "ANDROID_V=" + DeviceUtils.getOsVersion() + ";";
    } catch (Exception e) {
      // Do Nothing
    }

    try {
      deviceAppInfo += "TYPE=" + DeviceUtils.getDeviceType(CTAppExtension.getAppContext()) + ";";
    } catch (Exception e) {
      // Do Nothing
    }

    try {
      deviceAppInfo += "NOTIF_ENABLED=" +
                       DeviceUtils.areNotificationsEnabled(CTAppExtension.getAppContext()) +
                       ".";
    } catch (Exception e) {
      // Do Nothing
    }

    // Appended outside any try, so the App: label is present even when every device field failed.
    deviceAppInfo += "App: ";

    try {
      deviceAppInfo += "APP_TYPE=" + DeviceTypes.getBlackBerryTypeId() + "(AppType.j);";
    } catch (Exception e) {
      // Do Nothing
    }

    try {
      deviceAppInfo += "APP_VERSION=" +
                       DeviceUtils.getAppVersion(CTAppExtension.getAppContext()) +
                       ".";
    } catch (Exception e) {
      // Do Nothing
    }

    return deviceAppInfo;
  }

  /**
   * The casts assume the layout's view types. A mismatch throws ClassCastException inside
   * onCreate.
   */
  private void bindViews() {
    headerTitle = (SecureTextView) findViewById(R.id.add_new_unit_header_title);
    screenshotView = (ImageView) findViewById(R.id.screen_shot);
    galleryButton = (Button) findViewById(R.id.get_picture_from_gallery_btn);
    problemEditText = (SecureEditText) findViewById(R.id.describe_problem);
    cancelButton = findViewById(R.id.cancel_btn);
    doneButton = findViewById(R.id.done_btn);
  }

  /**
   * Writes each entry that has non-null data as its own zip entry, in list order; entries with
   * null data are skipped. Closing the ZipOutputStream in finally also closes the caller's
   * outputStream, so the caller must not write to it afterwards.
   */
  private void writeZipEntries(OutputStream outputStream, @NonNull ArrayList<ZipEntryData> entries) throws IOException {
    ZipOutputStream zos = new ZipOutputStream(outputStream);
    try {
      for (ZipEntryData e : entries) {
        if (e.data != null) {
          zos.putNextEntry(new ZipEntry(e.name));
          zos.write(e.data, 0, e.data.length);
          zos.closeEntry();
        }
      }
    } finally {
      zos.close();
    }
  }

  /**
   * Uses the same entry rule as writeZipEntries, but wraps the file stream in
   * ZipEncryptOutputStream with secretKey, so the zip bytes pass through it before reaching the
   * file. The finally block closes the zip stream first, so its central directory is written
   * before the encrypting stream closes. Close failures are logged rather than thrown, so an
   * exception from the body still reaches the caller.
   */
  @Deprecated
  private void writeEncryptedZip(File zipFile,  String secretKey, @NonNull ArrayList<ZipEntryData> entries) throws IOException, FileNotFoundException {
    ZipOutputStream zos = null;
    ZipEncryptOutputStream zeos = null;

    try {
      FileOutputHandle fileOutput = new FileOutputHandle(zipFile);
      zeos = new ZipEncryptOutputStream(fileOutput.outputStream, secretKey);
      zos = new ZipOutputStream(zeos);

      for (ZipEntryData e : entries) {
        if (e.data != null) {
          zos.putNextEntry(new ZipEntry(e.name));
          zos.write(e.data, 0, e.data.length);
          zos.closeEntry();
        }
      }
    } finally {
      try {
        if (zos != null) {
          zos.close();
        }
      } catch (IOException e) {
        Logger.logError(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, "loadExternalImageFromStorage() zos.close() exception: " + e.getMessage());
      }
      try {
        if (zeos != null) {
          zeos.close();
        }
      } catch (IOException e) {
        Logger.logError(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, "loadExternalImageFromStorage() zeos.close() exception: " + e.getMessage());
      }
    }
  }

  /**
   * Writes the archive used by the report: first logFile.txt from addLogEntriesToZip, then
   * logInSys.txt from addLogInSystemInfoToZip. Either entry is left out when its source returns
   * nothing. Streams are opened and closed as in writeEncryptedZip, including closing the zip
   * stream before the encryptor.
   */
  private void writeLogsZip(File zipFile, @Nullable String secretKey) throws IOException, FileNotFoundException {

    ZipOutputStream zos = null;
    ZipEncryptOutputStream zeos = null;

    try {
      if (secretKey != null) {
        // A null key writes a plain zip. Any other key wraps the file stream in
        // ZipEncryptOutputStream.
        zeos = new ZipEncryptOutputStream(new FileOutputHandle(zipFile).outputStream, secretKey);
        zos = new ZipOutputStream(zeos);
      } else {
        zos = new ZipOutputStream(new FileOutputHandle(zipFile).outputStream);
      }

      addLogEntriesToZip(zos, "logFile.txt");
      addLogInSystemInfoToZip(zos, "logInSys.txt");
    } finally {
      try {
        if (zos != null) {
          zos.close();
        }
      } catch (IOException e) {
        Logger.logError(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, "loadExternalImageFromStorage() zos.close() exception: " + e.getMessage());
      }
      try {
        if (zeos != null) {
          zeos.close();
        }
      } catch (IOException e) {
        Logger.logError(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, "loadExternalImageFromStorage() zeos.close() exception: " + e.getMessage());
      }
    }

  }

  /**
   * Converts dp to pixels using the display density and rounds to the nearest pixel. For example,
   * 250dp at density 2.625 gives 656.25, which is returned as 656.
   */
  private int dpToPixels(int dp) {
    float density = getApplicationContext().getResources()
                                           .getDisplayMetrics()
                                           .density;
    return Math.round((float) dp * density);
  }


  /**
   * Returns the stored login system info followed by three newlines, or null when nothing is
   * stored. An empty stored string still yields the three newline bytes, because only a null value
   * leaves msg empty. Bytes use the platform default charset.
   */
  @Nullable
  private byte[] buildLogInSystemInfoBytes() {
    String result = AppPreferences.getLogInSystemInfo(this);
    String msg = "";
    if (result != null) {
      msg = result + "\n\n\n";
    }

    if (!msg.isEmpty()) {
      return msg.getBytes();
    }

    return null;
  }

  /**
   * Never throws. Any failure while describing the notification channels is replaced by a fixed
   * message, so the log entry is still completed.
   */
  private String getChannelsDescription() {
    String channelsStats;
    try {
      channelsStats = NotificationChannels.getInstance().describeChannels(this);
    } catch (Exception e) {
      channelsStats = "Exception thrown on channels list generation.";
    }

    return channelsStats;
  }

  /**
   * Copies the picked image byte for byte into cacheDir/reportProblemFiles/screenshot.jpg and
   * returns that path, or ERROR_OCCURRED on IOException. It does not create the folder itself. In
   * the report flow prepareLogsArchive has already created it, because LogsTask runs that method
   * before launchEmailIntent calls this one. The local screenshotBytes is separate from the field
   * of the same name, so the JPEG made for the thumbnail is not used here.
   */
  private String saveScreenshotToCache(Uri screenshotUri) {
    String finishedPathToFile = ERROR_OCCURRED;
    InputStream iStream = null;
    byte[] screenshotBytes = null;
    String screenshotFileName = "/screenshot.jpg";

    try {
      iStream = getContentResolver().openInputStream(screenshotUri);
      screenshotBytes = BitmapUtils.readAllBytes(iStream);

      String tempFilePath = getCacheDir() + "/reportProblemFiles";
      finishedPathToFile = tempFilePath + screenshotFileName;
      FileHandle screenshotPath = new FileHandle(finishedPathToFile);
      File screenshotFile = screenshotPath.file;
      // An existing file is deleted and recreated. If deletion fails, the failure is only logged
      // and the write below still goes ahead on the old file.
      if (screenshotFile.exists()) {
        boolean result = screenshotFile.delete();
        if (result) {
          screenshotFile.createNewFile();
        } else {
          // problem in deleting
          Logger.debug(TAG, "Error in deleting screenshot");
        }
      } else {
        screenshotFile.createNewFile();
      }

      FileOutputHandle fileOutput = new FileOutputHandle(screenshotFile);
      OutputStream fileOutputStream = fileOutput.outputStream;
      try {
        fileOutputStream.write(screenshotBytes);
        fileOutputStream.flush();
      } finally {
        fileOutputStream.close();
      }
    } catch (IOException ioe) {
      // The reset is needed because finishedPathToFile already holds the target path before the
      // read or write can fail.
      finishedPathToFile = ERROR_OCCURRED;
      Logger.errorWithException(TAG, "Error processing screenshot: ", ioe);
    } finally {
      // The input stream is closed on every path. A failing close is logged and does not change
      // the returned value.
      try {
        if (iStream != null) {
          iStream.close();
        }
      } catch (IOException e) {
        Logger.logError(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, "prepareImageToSend() iStream.close() exception: " + e.getMessage());
      }
    }

    return finishedPathToFile;
  }


  /**
   * Loads all stored log records at once and joins them with HTML line-break tags, then adds the
   * app and device summaries. The text passes through Html.fromHtml, so the tags become real line
   * breaks in plain text. writeEncryptedZip then stores it in logFile.gzip as logFile.txt, with a
   * logInSys.txt entry added when includeSystemInfo is set. The path is recorded before writing,
   * so a later failure still resets it to ERROR_OCCURRED in the catch.
   */
  private String buildLogsAttachment() {
    String finishedPathToFile = ERROR_OCCURRED;

    try {

      // Grab the stored log entries
      ArrayList<LogEntry> entries = MemberRepository.getInstance().getFilteredLogs(
          false,
          null,
          null,
          null);
      StringBuilder buffer = new StringBuilder();

      for (LogEntry logData : entries) {
        // Each record becomes date(Local: time) - tag - LEVEL - message, followed by a line-break
        // tag.
        buffer.append(logData.getDate())
              .append("(Local: ")
              .append(logData.getTime())
              .append(")")
              .append(" - ")
              .append(logData.getTag())
              .append(" - ")
              .append(logData.getLevel().name())
              .append(" - ")
              .append(logData.getLog())
              .append(" <br/> ");
      }

      // Add extra line for formatting as well as application information
      buffer.append(" <br/> ").append(AppUtils.getAppInfoSummary()).append(" <br/> ").append(" <br/> ");
      buffer.append(AppUtils.getDeviceInfoSummary(this)).append(" <br/> ");

      // Parse this out into HTML and text
      Spanned result = Html.fromHtml(buffer.toString());
      String properlySpacedString = result.toString();

      // Save out the gzip and get the path to send

      String tempFilePath = getCacheDir() + "/reportProblemFiles";
      String logFileName = "logFile.gzip";
      FileHandle log = new FileHandle(tempFilePath);
      File logFileFolder = log.file;
      // mkdirs creates the shared reportProblemFiles folder that saveScreenshotToCache also writes
      // into.
      if (!logFileFolder.exists()) {
        logFileFolder.mkdirs();
      }

      FileHandle logFilePath = new FileHandle(logFileFolder, logFileName);
      File logFile = logFilePath.file;

      if (logFile.exists()) {
        boolean result2 = logFile.delete();
        if (result2) {
          logFile.createNewFile();
        } else {
          // problem in deleting
          Logger.debug(TAG, "Error in deleting log file");
        }
      } else {
        logFile.createNewFile();
      }

      finishedPathToFile = logFile.getAbsolutePath();

      ArrayList<ZipEntryData> zipEntries = new ArrayList<>();
      zipEntries.add(new ZipEntryData("logFile.txt", properlySpacedString.getBytes()));
      if (includeSystemInfo) {
        zipEntries.add(new ZipEntryData("logInSys.txt", buildLogInSystemInfoBytes()));
      }

      // Write the entries into an encrypted zip
      writeEncryptedZip(logFile, AppUtils.buildEncryptionKey(AppUtils.getEncryptionSeed()), zipEntries);

    } catch (Exception e) {
      finishedPathToFile = ERROR_OCCURRED;
      Logger.errorWithException(TAG, "Error processing Logs: ", e);
    }

    return finishedPathToFile;
  }

  /**
   * Runs on LogsTask's background thread. It creates the reportProblemFiles folder when it is
   * absent, resets logFile.gzip to an empty file, records its absolute path and fills it through
   * writeLogsZip using the AppUtils key. Any exception, including one from the zip write after the
   * path was recorded, makes it return ERROR_OCCURRED instead.
   */
  private String prepareLogsArchive() {
    String finishedPathToFile = ERROR_OCCURRED;

    try {

      String tempFilePath = getCacheDir() + "/reportProblemFiles";
      String logFileName = "logFile.gzip";
      FileHandle logFilePath = new FileHandle(tempFilePath);
      File logFileFolder = logFilePath.file;
      if (!logFileFolder.exists()) {
        logFileFolder.mkdirs();
      }

      FileHandle logFilePath2 = new FileHandle(logFileFolder, logFileName);
      File logFile = logFilePath2.file;

      if (logFile.exists()) {
        boolean result2 = logFile.delete();
        if (result2) {
          logFile.createNewFile();
        } else {
          // problem in deleting
          Logger.debug(TAG, "Error in deleting log file");
        }
      } else {
        logFile.createNewFile();
      }

      finishedPathToFile = logFile.getAbsolutePath();

      // Write the logs into an encrypted zip
      writeLogsZip(logFile, AppUtils.buildEncryptionKey(AppUtils.getEncryptionSeed()));

    } catch (Exception e) {
      finishedPathToFile = ERROR_OCCURRED;
      Logger.errorWithException(TAG, "Error processing Logs: ", e);
    }

    return finishedPathToFile;
  }

  /**
   * Has three outcomes. A blank description shows a toast. A valid description with no email
   * service shows a message. Otherwise LogsTask builds the archive off the main thread and then
   * opens the email chooser. onRequestPermissionsResult also calls this for
   * REQUEST_CODE_SEND_REPORT once permission is granted.
   */
  private void sendReport() {
    if (isFormValid()) {
      if (new EmailServiceClient().isEmailAvailable()) {
        new LogsTask(this).execute();
      } else {
        ScreenActivity.showMessage("Service Provider Unavailable",
                         this);
      }
    } else {
      Toast.makeText(this, R.string.notValidFields, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Fits the view's current bitmap into a square 250dp on each side, keeping the aspect ratio, and
   * resizes the view to the scaled pixel size. A missing drawable and a non-bitmap drawable both
   * end in NoSuchElementException. In the first case getBitmap on null throws the NPE; in the
   * second the null bitmap makes getWidth throw.
   */
  private void scaleScreenshotView(ImageView screenshotView) throws NoSuchElementException {

    Bitmap bitmap;
    try {
      // try to process ImageView (screenshotView)
      // for getting it's size
      bitmap = ((BitmapDrawable) screenshotView.getDrawable()).getBitmap();
    } catch (NullPointerException noSuchElementException) {
      throw new NoSuchElementException("No drawable on given view");
    } catch (ClassCastException classCastException) {
      // Drawable is not a BitmapDrawable
      bitmap = null;
    }

    //
    // try to process Bitmap and get it's width/height
    //
    int width;
    try {
      width = bitmap.getWidth();
    } catch (NullPointerException npe) {
      throw new NoSuchElementException("Can't find bitmap on given view/drawable");
    }

    int height = bitmap.getHeight();
    int bounding = dpToPixels(250);

    // original
    Logger.debug(TAG, "original width = " + Integer.toString(width));
    Logger.debug(TAG, "original height = " + Integer.toString(height));

    // maximum bounding
    Logger.debug(TAG, "bounding = " + Integer.toString(bounding));

    // shrunk
    float xScale = ((float) bounding) / width;
    float yScale = ((float) bounding) / height;
    // Taking the smaller ratio keeps both sides inside the box. With a bounding of 500, a 1000x400
    // bitmap gives xScale 0.5 and yScale 1.25, so scale is 0.5 and the result is 500x200. Smaller
    // images are enlarged: 200x100 gives scale 2.5, which yields 500x250.
    float scale = (xScale <= yScale) ? xScale : yScale;
    Logger.debug(TAG, "xScale = " + Float.toString(xScale));
    Logger.debug(TAG, "yScale = " + Float.toString(yScale));
    Logger.debug(TAG, "scale = " + Float.toString(scale));

    // create a matrix for the manipulation
    Matrix matrix = new Matrix();
    // resize the bit map
    matrix.postScale(scale, scale);

    // recreate the new Bitmap
    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    int sW = resizedBitmap.getWidth();
    int sH = resizedBitmap.getHeight();

    BitmapDrawable scaledDrawable = new BitmapDrawable(resizedBitmap);

    // scaled
    Logger.debug(TAG, "scaled width = " + Integer.toString(sW));
    Logger.debug(TAG, "scaled height = " + Integer.toString(sH));

    // 
    //  now try to resize frame, where 
    //  screenshot was shown.
    // 
    screenshotView.setImageDrawable(scaledDrawable);
    // The layout params are set in raw pixels so the view matches the scaled bitmap exactly. A
    // failure here is logged, and the scaled image stays shown.
    try {
      ViewGroup.LayoutParams params = screenshotView.getLayoutParams();
      // Changes the height and width to the specified 
      // *pixels*
      params.width = sW;
      params.height = sH;
      screenshotView.setLayoutParams(params);
    } catch (Exception e) {
      // We can't set images size, but this is 
      // not looks like serious situation
      Logger.warn(TAG, "Can't scale ImageView fro placing thumbnail of screenshot" + e.getMessage());
    }

    Logger.debug(TAG, "done");
  }

  /**
   * Builds the report intent, hands it to SecureLinkifyActionChooser and closes the screen.
   * properlyFormattedString is the value from prepareLogsArchive, either the archive path or
   * ERROR_OCCURRED, and it is added to the attachments as given. A screenshot is attached only
   * when screenshotUri is set. It is copied into the cache first, so its entry can likewise be
   * ERROR_OCCURRED.
   */
  private void launchEmailIntent(String properlyFormattedString) {
    try {
      String emailAddress = getString(R.string.supportEmailAddress);
      String reportProblemSubject = getString(R.string.reportProblemSubject);

      String emailBodyText = buildReportBody(problemEditText.getText()
                                                            .toString());

      String zipFilePath = properlyFormattedString;
      String localFileScreenshot = null;

      // Create the email
      ArrayList<String> attachments = new ArrayList<>();
      attachments.add(zipFilePath);
      if (screenshotUri != null) {
        localFileScreenshot = saveScreenshotToCache(screenshotUri);
        attachments.add(localFileScreenshot);
      }

      final Intent sendIntentGmail = new Intent(CTAppExtension.getAppContext(),
                                                SecureLinkifyActionChooser.class);
      sendIntentGmail.setType("plain/text");
      sendIntentGmail.putExtra(Intent.EXTRA_SUBJECT,
                               reportProblemSubject);
      sendIntentGmail.putExtra(Intent.EXTRA_TEXT,
                               emailBodyText);
      sendIntentGmail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The activity is started from the application context, and Android needs
      // FLAG_ACTIVITY_NEW_TASK to launch an activity from a context that is not an activity.
      sendIntentGmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      sendIntentGmail.putExtra(Intent.EXTRA_EMAIL,
                               emailAddress);
      // The attachments go in as a list of path strings, stored through the Serializable overload
      // of putExtra, not as URIs.
      sendIntentGmail.putExtra(Intent.EXTRA_STREAM,
                               attachments);
      Uri data = Uri.parse("sendto:" + emailAddress);
      sendIntentGmail.setData(data);
      sendIntentGmail.putExtra("SL2_IGNORE_NOT_AUTHORIZED_STATE_BOOL_EXTRA", true);
      CTAppExtension.getAppContext().startActivity(sendIntentGmail);
      // The screen finishes only after the intent has started. Both catches below leave the screen
      // open.
      finishWithAnimation(0, R.anim.screen_vertical_disappear);
    } catch (android.content.ActivityNotFoundException e1) {
      Logger.errorWithException(TAG,
                       "Email Not Configured Error: ",
                       e1);
      ScreenActivity.showMessage(getString(R.string.sendProblemReportError), this);
    } catch (Exception e2) {
      Logger.errorWithException(TAG,
                       "Error Emailing Logs: ",
                       e2);
      ScreenActivity.showMessage(getString(R.string.sendProblemReportError), this);
    }
  }

  private void bindClickListeners() {
    cancelButton.setOnClickListener(this);
    doneButton.setOnClickListener(this);
    galleryButton.setOnClickListener(this);
  }


  /**
   * Uses request code 2, the only code onActivityResult handles. It differs from
   * REQUEST_CODE_PICK_IMAGE, which is used only for the permission request.
   */
  private void openImagePicker() {
    Intent intent = MediaFileUtils.createGetContentIntent("image/*");
    startActivityForResult(intent, 2);
  }

  /**
   * Sets the button to offer removal while a screenshot path is held, and picking otherwise.
   */
  private void updateScreenshotButtonText() {
    if (TextUtils.isEmpty(screenshotPath)) {
      galleryButton.setText(R.string.reportProblemScreenshotButton);
    } else {
      galleryButton.setText(R.string.reportProblemRemoveScreenshotButton);
    }
  }

  /**
   * Whitespace-only text counts as empty, so a description of just spaces fails.
   */
  private boolean isFormValid() {
    return !problemEditText.getText().toString().trim().isEmpty();
  }

  /**
   * Decodes the picked file using the sizeOfAvatarToStoreInDB target and re-encodes it as a
   * quality-100 JPEG into screenshotBytes. It then decodes those bytes again at avatarSize for the
   * thumbnail, and scaleScreenshotView fits it to the 250dp box. If the first decode returns null,
   * a broken-image icon is shown instead. Exceptions are logged, not rethrown. The button label is
   * refreshed in every case, and since the caller has already set screenshotPath, it offers
   * removal even for a broken image.
   */
  private void loadScreenshotFromPath(String photo) {
    ByteArrayOutputStream bos = null;
    try {
      int size = this.getResources().getInteger(R.integer.sizeOfAvatarToStoreInDB);
      Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photo,
                                    size,
                                    size);
      if (bitmap != null) {
        bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,
                        100,
                        bos);
        this.screenshotBytes = bos.toByteArray();
        // The source bitmap is recycled once its bytes are captured, since only screenshotBytes is
        // used from here on.
        bitmap.recycle();
      } else {
        this.screenshotBytes = null;
        Logger.warn(SetReportProblemScreen.class.getSimpleName(), "Took Photo bitmap is null");
      }

      if (this.screenshotBytes != null) {
        Bitmap bitmap2 = BitmapUtils.decodeBitmapFromBytes(this.screenshotBytes,
                                        avatarSize,
                                        avatarSize);
        BitmapDrawable bmpDraw = new BitmapDrawable(getResources(),
                                                    bitmap2);
        screenshotView.setImageDrawable(bmpDraw);
        scaleScreenshotView(screenshotView);
      } else {
        screenshotView.setImageResource(R.drawable.ic_broken_image_white_36dp);
      }
    } catch (FileNotFoundException e) {
      Logger.errorWithException(SetReportProblemScreen.class.getSimpleName(), "File not found", e);
    } catch (IOException e) {
      Logger.errorWithException(SetReportProblemScreen.class.getSimpleName(), "IO Exception", e);
    } catch (NoSuchElementException e) {
      Logger.errorWithException(SetReportProblemScreen.class.getSimpleName(), "NoSuchElementException", e);
    } finally {
      try {
        if (bos != null) {
          bos.close();
        }
      } catch (IOException e) {
        Logger.logError(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, "actionAfterCatchPhotoIntent() bos.close() exception: " + e.getMessage());
      }
    }

    updateScreenshotButtonText();
  }

  /**
   * Streams a file into an entry named after it, in 1024-byte chunks. A null file is skipped with
   * a warning. The loop stops on the first read that returns 0 or -1. If a read throws, the input
   * stream is still closed, but closeEntry is not reached and the exception goes to the caller.
   */
  private void addDatabaseFileToZip(ZipOutputStream zos, @Nullable File dbFile) throws IOException {
    if (dbFile == null) {
      Logger.warn(SetReportProblemScreen.class.getSimpleName(), "DB file is null. It will not be added to zip");
      return;
    }

    ZipEntry ze = new ZipEntry(dbFile.getName());
    zos.putNextEntry(ze);
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(dbFile);
      int length;
      byte[] buffer = new byte[1024];
      while ((length = inputStream.read(buffer)) > 0) {
        zos.write(buffer, 0, length);
      }
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        Logger.logError(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, "addDatabaseFileToZip() inputStream.close() exception: " + e.getMessage());
      }
    }
    zos.closeEntry();
  }

  /**
   * Adds the entry only when buildLogInSystemInfoBytes returns data, so a null stored value leaves
   * no entry of this name in the zip.
   */
  private void addLogInSystemInfoToZip(ZipOutputStream zos, String zipEntryName) throws IOException {
    byte[] buffer = buildLogInSystemInfoBytes();
    if (buffer != null) {
      ZipEntry ze = new ZipEntry(zipEntryName);
      zos.putNextEntry(ze);
      zos.write(buffer, 0, buffer.length);
      zos.closeEntry();
    }
  }

  /**
   * Writes one entry holding every log record, read 200 at a time between the first and last ids
   * from MemberRepository, followed by the channel description and the buildDeviceAndAppInfo text.
   * A null id pair adds no entry at all. Paging keeps one page of records in memory at a time.
   */
  private void addLogEntriesToZip(ZipOutputStream zos, String zipEntryName) throws IOException {
    Long[] ids = MemberRepository.getInstance().getFirstLastLogId();
    if (ids == null) {
      return;
    }

    ZipEntry ze = new ZipEntry(zipEntryName);
    zos.putNextEntry(ze);

    String newLine = System.lineSeparator();

    // Example: ids 1 and 450 fetch pages at offsets 1, 201 and 401. After the third page
    // nextOffset is 601, and iteration stops.
    LogPageIterator iterator = new LogPageIterator(ids[0], ids[1], 200);
    try {
      while (iterator.hasNext()) {
        ArrayList<LogEntry> entriesPage = iterator.next();
        StringBuilder bufferBuilder = new StringBuilder();
        for (LogEntry entry : entriesPage) {
          bufferBuilder.append(entry.toString()).append(newLine);
        }
        byte[] buffer = bufferBuilder.toString().getBytes();
        zos.write(buffer, 0, buffer.length);
      }
      zos.write(getChannelsDescription().getBytes());
      zos.write(buildDeviceAndAppInfo().getBytes());
    } catch (Exception e) {
      String msg = "Error on generating/applying page=" + e.getMessage();
      byte[] buffer = msg.getBytes();
      Logger.logDebug(SetReportProblemScreen.class.getSimpleName(), LogSection.Network, msg);
      zos.write(buffer, 0, buffer.length);
    }
    zos.closeEntry();
  }

  /**
   * Puts the app version and contact details above the user's text. The contact is loaded for the
   * id read through AppPreferences.getCachedTimestamp. When no contact info is found the fields
   * stay null, and StringBuilder writes them as the word null, as in User: null null. A blank line
   * separates this header from the problem text.
   */
  protected String buildReportBody(String reportedProblem) {
    String appVersion = SystemInfo.getAppVersionName();

    long memberId = AppPreferences.getCachedTimestamp(this);
    MemberInfo memberInfo = SyncManager.getInstance().loadContactInfo(memberId);
        String firstName = null;
        String lastName = null;
    String email = null;
    String organization = null;
    if (memberInfo != null) {
        firstName = memberInfo.getFirstName();
        lastName = memberInfo.getLastName();
      email = memberInfo.getEmail();
      organization = memberInfo.getOrganization();
    }

    StringBuilder bodyBuilder = new StringBuilder();
    bodyBuilder.append("Application version: ").append(appVersion).append("\n");
    bodyBuilder.append("User: ").append(firstName).append(" ").append(lastName).append("\n");
    bodyBuilder.append("User Email: ").append(email).append("\n");
    bodyBuilder.append("Organization: ").append(organization).append("\n\n");

    bodyBuilder.append(reportedProblem);

    return bodyBuilder.toString();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    if (PermissionHelper.missingStoragePermissions(this).isEmpty()) {
      switch (requestCode) {
        case 2:
          if (resultCode == Activity.RESULT_OK) {
            // Both values are kept: the path drives the display and button state, and the URI is
            // the source for the attachment copy.
            screenshotUri = data.getData();
            screenshotPath = MediaFileUtils.getRealPath(this, data.getData());
            loadScreenshotFromPath(screenshotPath);
          }
          break;
      }
    } else {
      Toast.makeText(this, R.string.storagePermissionsDeniedToast, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onBackPressed() {
    // Finishes without calling setResult, unlike the cancel button.
    finishWithAnimation(0, R.anim.screen_vertical_disappear);
  }

  @Override
  public void onClick(View button) {
    // The policy is loaded on every click, though only the gallery branch reads it.
    SecurePolicy policy = SecurePolicyStateFactory.getInstance()
                                                  .loadPolicy();

    switch (button.getId()) {
      case R.id.done_btn:
        sendReport();
        break;
      case R.id.cancel_btn:
        setResult(Activity.RESULT_CANCELED);
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        break;
      case R.id.get_picture_from_gallery_btn:
        // The gallery button toggles. With a screenshot set, it clears the URI, path and image.
        // Otherwise it goes toward the picker only when the policy has both root check and
        // biometric enabled.
        if (!TextUtils.isEmpty(screenshotPath)) {
          screenshotPath = null;
          screenshotUri = null;
          screenshotView.setImageDrawable(null);
          updateScreenshotButtonText();
        } else {
          if (policy.isRootCheckEnabled() && policy.isBiometricEnabled()) {
        // When requestStoragePermission returns true, the picker opens at once. On the other path,
        // onRequestPermissionsResult opens it for REQUEST_CODE_PICK_IMAGE once no result is
        // denied.
        if (PermissionHelper.requestStoragePermission(this,
                     REQUEST_CODE_PICK_IMAGE)) {
          openImagePicker();
        }
      } else {
        ScreenActivity.showMessage(getResources().getString(R.string.accessDeniedByAdmin), this);
        }
        }
        break;
    }
  }

  /**
   * The first switch logs each result for this screen's three codes and clears permissionGranted
   * on any denial; other codes go to the superclass. The second switch then repeats the requested
   * action. An empty permissions array leaves permissionGranted true, so the action runs.
   * REQUEST_CODE_OTHER is logged but has no follow-up.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    boolean permissionGranted = true;

    switch (requestCode) {
      case REQUEST_CODE_SEND_REPORT:
      case REQUEST_CODE_PICK_IMAGE:
      case REQUEST_CODE_OTHER:
        for (int i = 0; i < permissions.length; i++) {
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            Logger.debug(TAG,
                            "Permission Granted: " + permissions[i]);
          } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            permissionGranted = false;
            Logger.warn(TAG,
                           "Permission Denied: " + permissions[i]);
          }
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode,
                                         permissions,
                                         grantResults);
    }

    switch (requestCode) {
      case REQUEST_CODE_PICK_IMAGE:
        if (permissionGranted) {
          openImagePicker();
        } else {
          showToast(R.string.storagePermissionsDeniedToast);
        }
        break;
      case REQUEST_CODE_SEND_REPORT:
        if (permissionGranted) {
          sendReport();
        } else {
          showToast(R.string.storagePermissionsDeniedToast);
        }
        break;
    }
  }

  /**
   * Pages through log records by offset. Each call to next fetches pageSize records starting at
   * nextOffset and advances by pageSize, however many records came back. hasNext compares only the
   * next offset with endOffset.
   */
  private static class LogPageIterator implements Iterator<ArrayList<LogEntry>> {
    private long nextOffset;
    private long endOffset;
    private int pageSize;

    public LogPageIterator(long nextOffset, long endOffset, int pageSize) {
      this.nextOffset = nextOffset;
      this.endOffset = endOffset;
      this.pageSize = pageSize;
    }

    @NonNull
    @Override
    public ArrayList<LogEntry> next() {
      ArrayList<LogEntry> page = MemberRepository.getInstance().getPagedLogs(nextOffset, pageSize);
      nextOffset += pageSize;
      return page;
    }

    @Override
    public boolean hasNext() {
      return nextOffset < endOffset;
    }
  }

  /**
   * Pairs an entry name with its bytes for writeZipEntries and writeEncryptedZip. The String
   * constructor leaves data null for null or empty text, and the byte constructor keeps a null as
   * given. Either way, that entry is skipped when written.
   */
  @Deprecated
  private class ZipEntryData {
    String name;
    @Nullable
    byte[] data;

    public ZipEntryData(String name, String data) {
      this.name = name;
      if (data != null && !data.isEmpty()) {
        this.data = data.getBytes();
      }
    }

    public ZipEntryData(String name, @Nullable byte[] data) {
      this.name = name;
      this.data = data;
    }
  }

  /**
   * Shows a non-cancelable progress dialog, builds the log archive on a background thread through
   * prepareLogsArchive, then on the main thread closes the dialog and calls launchEmailIntent with
   * the returned string. The context reference is dropped after completion.
   */
  private class LogsTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private ProgressDialog progressDialog;


    public LogsTask(Context context) {
      this.context = context;
    }

    @Override
    protected String doInBackground(Void... constraint) {
      return prepareLogsArchive();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(getString(R.string.preparingLogs));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      // The dialog is cancelled only while it is showing and the activity is not finishing.
      // launchEmailIntent runs either way.
      if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
        progressDialog.cancel();
      }

      launchEmailIntent(result);

      context = null;
    }
  }
}
