/*
 * Resolves content and document Uris to file paths, reads a file's display name and size, and
 * builds thumbnails or frames for images and videos. Path lookups and video ids come from
 * ContentResolver queries whose cursors are closed in finally blocks. Most failures are logged and
 * turned into a null result, but getFileInfo lets exceptions reach the caller. getVideoThumbnail
 * depends on getVideoIdFromPath. getRealPath picks a branch by the Uri's authority or scheme and
 * passes the query to getDataColumn. The Q-level helpers ask the platform for a scaled bitmap
 * directly.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A set of utilities used to get informtion about media files(like images or videos) and create files for media
 */
public class MediaFileUtils
{
 /**
  * Downloads document ids that start with this prefix carry a filesystem path after it, which
  * getRealPath returns as is.
  */
 private static final String RAW_PREFIX            = "raw:";

 /**
  * Represents information about file. So far only name and size are defined(most used)
  */
 public static class FileInfo
 {
  /**
   * Fields keep these defaults, null and 0, until getFileInfo fills them from the first cursor
   * row.
   */
  private String displayName = null;
  private long   size        = 0L;

  @Nullable
  public String getDisplayName()
  {
   return displayName;
  }

  public long getSize()
  {
   return size;
  }

  public void setDisplayName(String displayName)
  {
   this.displayName = displayName;
  }

  public void setSize(long size)
  {
   this.size = size;
  }
 }

 @SuppressLint(value = "MissingPermission")
 @RequiresPermission(allOf = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
 @Nullable
 public static Bitmap getVideoThumbnail(Context context, String videoPath, int microKind)
 {
  Bitmap bitmap = null;
  // A null id means no video row matched the path, and the method then returns null without
  // querying thumbnails.
  Long videomeia_id_ = MediaFileUtils.getVideoIdFromPath(context, videoPath);
  if(videomeia_id_ != null) {
   // Generates the thumbnail if it does not exist yet; it is then read from its file below
   MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videomeia_id_, microKind, null);
   FileInputStream stream = null;
   Cursor cursor = null;
   try {
    // The thumbnail row is matched by video id and only its DATA column, the thumbnail's file
    // path, is read. That file is then decoded.
    cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Thumbnails.DATA },
                                                MediaStore.Video.Thumbnails.VIDEO_ID + " = " + videomeia_id_, null, null);
    if(cursor != null && cursor.moveToFirst()) {
     String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
     if(!TextUtils.isEmpty(data)) {
      stream = new FileInputStream(data);
      bitmap = BitmapFactory.decodeStream(stream);
     }
    }
   }
   catch(Exception e) {
    Logger.error(MediaFileUtils.class.getSimpleName(), "Exception getting video thumbnail: " + e.getMessage());
   }
   finally {
    // Cursor and stream are closed whether decoding succeeded, found no row or threw.
    if(cursor != null) {
     cursor.close();
    }
    if(stream != null) {
     try {
      stream.close();
     }
     catch(IOException e) {
      Logger.debug(MediaFileUtils.class.getSimpleName(), "Error closing stream -> " + e.getMessage());
     }
    }
   }
  }
  return bitmap;
 }

 /**
  * Queries one row of the DATA column for the Uri and returns its string. It returns null when
  * there is no row, when the column is absent (index -1) or when the query throws.
  */
 private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
 {
  Cursor cursor = null;
  final String column = MediaStore.Images.Media.DATA;
  final String[] projection = { column };
  try {
   cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
   if(cursor != null && cursor.moveToFirst()) {
    final int column_index = cursor.getColumnIndex(column);
    if(column_index != -1) {
     return cursor.getString(column_index);
    }
    else {
     Logger.debug(MediaFileUtils.class.getSimpleName(), "_data column is not exists for URI=" + TextFormatUtils.ellipsize(uri.toString()));
    }
   }
  }
  catch(Exception e) {
   Logger.error(MediaFileUtils.class.getSimpleName(), "data column wasn't found=....Msg=" + e.getMessage());
  }
  finally {
   if(cursor != null) {
    cursor.close();
   }
  }
  return null;
 }

 @Nullable
 private static Long getVideoIdFromPath(Context context, String videoPath)
 {
  Long id = null;
  Cursor cursor = null;
  try {
   // Searches the "external" volume's video table and matches DATA against the path passed as a
   // bound argument. The first matching row's _ID is taken.
   Uri uri = MediaStore.Video.Media.getContentUri("external");
   cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + " LIKE ?",
                                               new String[] { videoPath }, null, null);
   if(cursor != null && cursor.moveToFirst()) {
    id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
   }
  }
  catch(Exception e) {
   Logger.error(MediaFileUtils.class.getSimpleName(), "Exception getting file id: " + e.getMessage());
  }
  finally {
   if(cursor != null) {
    cursor.close();
   }
  }
  return id;
 }

 public static Intent createGetContentIntent(String type)
 {
  final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
  intent.setType(type);
  // EXTRA_LOCAL_ONLY asks pickers to offer only content already on the device.
  intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
  return intent;
 }

 /**
  * Builds "MOV_" plus the current local time formatted as yyyyMMdd_HHmmss, plus ".mp4". Two calls
  * within the same second give the same name.
  */
 public static String createVideoFileName()
 {
  final String timeFormat = "yyyyMMdd_HHmmss";
  final Date date = new Date();
  final String nowTime = new SimpleDateFormat(timeFormat).format(date);
  return "MOV_" + nowTime + ".mp4";
 }

 /**
  * Document Uris are resolved by their provider authority, while plain content Uris go straight to
  * getDataColumn and file Uris return their path. Any other case, and any exception, gives null.
  */
 @Nullable
 public static String getRealPath(Context context, Uri fileUri)
 {
  try {
   if(DocumentsContract.isDocumentUri(context, fileUri)) {
    // ExternalStorageProvider
    if(isExternalStorageDocument(fileUri)) {
     final String docId = DocumentsContract.getDocumentId(fileUri);
     // A document id such as "primary:DCIM/a.jpg" splits into the volume "primary" and the
     // relative path "DCIM/a.jpg". The result is then the external storage root plus
     // "/DCIM/a.jpg". Other volumes fall through to null.
     final String[] split = docId.split(":");
     final String type = split[0];

     if("primary".equalsIgnoreCase(type)) {
      return Environment.getExternalStorageDirectory() + "/" + split[1];
     }
    }
    // DownloadsProvider
    else if(isDownloadsDocument(fileUri)) {
     final String id = DocumentsContract.getDocumentId(fileUri);
     if(id.startsWith(RAW_PREFIX)) {
      return id.replace(RAW_PREFIX, "");
     }
     // A numeric id such as "42" is tried against public_downloads and then against my_downloads.
     // A non-numeric id makes Long.valueOf throw, and the outer catch returns null.
     final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
     String data = getDataColumn(context, contentUri, null, null);
     if(data == null) {
      final Uri myDownloadsUri = ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), Long.valueOf(id));
      data = getDataColumn(context, myDownloadsUri, null, null);
     }
     return data;
    }
    // MediaProvider
    else if(isMediaDocument(fileUri)) {
     final String docId = DocumentsContract.getDocumentId(fileUri);
     // An id such as "image:42" selects the images table and queries the row whose _id equals
     // "42".
     final String[] split = docId.split(":");
     final String type = split[0];

     Uri contentUri = null;
     if("image".equals(type)) {
      contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
     }
     else if("video".equals(type)) {
      contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
     }
     else if("audio".equals(type)) {
      contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
     }
     // Only the column name Images _ID is used here, and it also serves the video and audio
     // tables.
     final String selection = MediaStore.Images.Media._ID + "=?";
     final String[] selectionArgs = new String[] { split[1] };
     return getDataColumn(context, contentUri, selection, selectionArgs);
    }
   }
   else {
    if("content".equalsIgnoreCase(fileUri.getScheme())) {
     return getDataColumn(context, fileUri, null, null);
    }
    else if("file".equalsIgnoreCase(fileUri.getScheme())) {
     return fileUri.getPath();
    }
   }
  }
  catch(Exception e) {
   Logger.error(MediaFileUtils.class.getName(), "Exc getting real path=" + e.getMessage());
  }
  return null;
 }

 @Nullable
 public static FileInfo getFileInfo(Context context, Uri contentUri)
 {
  String[] cols = {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE
  };
  FileInfo fileInfo = null;
  Cursor cursor = null;
  try {
   // The projection asks only for the OpenableColumns name and size, which any openable content
   // provider exposes.
   cursor = context.getContentResolver().query(contentUri, cols, null, null, null);
   if(cursor != null && cursor.moveToFirst()) {
    // getColumnIndexOrThrow throws when a column is absent, and since there is no catch here the
    // exception reaches the caller.
    int nameIdx = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
    fileInfo = new FileInfo();
    fileInfo.setDisplayName(cursor.getString(nameIdx));
    int sizeIdx = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
    fileInfo.setSize(cursor.getLong(sizeIdx));
   }
  }
  finally {
   if(cursor != null) {
    cursor.close();
   }
  }
  return fileInfo;
 }

 /**
  * @param uri The Uri to check.
  * @return Whether the Uri authority is DownloadsProvider.
  */
 private static boolean isDownloadsDocument(Uri uri)
 {
  return "com.android.providers.downloads.documents".equals(uri.getAuthority());
 }

 /**
  * @param uri The Uri to check.
  * @return Whether the Uri authority is ExternalStorageProvider.
  */
 private static boolean isExternalStorageDocument(Uri uri)
 {
  return "com.android.externalstorage.documents".equals(uri.getAuthority());
 }

 /**
  * @param uri The Uri to check.
  * @return Whether the Uri authority is MediaProvider.
  */
 private static boolean isMediaDocument(Uri uri)
 {
  return "com.android.providers.media.documents".equals(uri.getAuthority());
 }

 @TargetApi(Build.VERSION_CODES.Q)
 @Nullable
 public static Bitmap getThumbnailForUri(Context context, Uri uri, int microKind)
 {
  Bitmap thumbnail = null;
  Size size;
  // MICRO_KIND asks for 96x96, and any other kind asks for 512x384.
  if(microKind == MediaStore.Images.Thumbnails.MICRO_KIND) {
   size = new Size(96, 96);
  }
  else {
   size = new Size(512, 384);
  }
  try {
   // loadThumbnail exists from API 29 (Q), which is why the method targets Q.
   thumbnail = context.getContentResolver().loadThumbnail(uri, size, null);
  }
  catch(IOException e) {
   Logger.debug(MediaFileUtils.class.getSimpleName(), "IOExc loading thumbnail=" + e.getMessage());
  }
  return thumbnail;
 }

 @TargetApi(Build.VERSION_CODES.Q)
 @Nullable
 public static Bitmap getVideoFrame(Context context, Uri uri, int microKind)
 {
  Bitmap frameAtTime = null;
  Size size;
  if(microKind == MediaStore.Images.Thumbnails.MICRO_KIND) {
   size = new Size(96, 96);
  }
  else {
   size = new Size(512, 384);
  }
  // try-with-resources on MediaMetadataRetriever also depends on the Q target, since the retriever
  // is AutoCloseable only from that level.
  try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
   retriever.setDataSource(context, uri);
   /*
    * Specify desired resolution without depending on BitmapFactory.Options.inSampleSize
    */
   frameAtTime = retriever.getScaledFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST, size.getWidth(), size.getHeight());
  }
  catch(Exception e) {
   // Any failure, including an unreadable Uri, is logged and gives null.
   Logger.debug(MediaFileUtils.class.getSimpleName(), "IOExc getting video frame=" + e.getMessage());
  }
  return frameAtTime;
 }
}
