/*
 * Static helpers that decode, subsample, rotate, crop and round images, build avatar drawables
 * from files, content URIs, byte arrays and cursor columns, and name or place image files in the
 * cache or the public pictures folder. Most decoders make two passes: a bounds-only decode fills
 * outWidth/outHeight, calculateInSampleSize turns those and the requested size into a subsampling
 * factor, and a second decode reads the pixels from a reopened stream or the same byte array.
 * rotateBitmap and cropToSquare recycle their input whenever they return a different bitmap, so
 * callers must keep only the returned one. The class keeps no state between calls beyond its two
 * constants.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.cache.bitmap.MediaFile;
import app.file.stream.FileHandle;
import app.file.stream.FileInputHandle;
import app.file.stream.FileOutputHandle;
import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.component.RoundedAvatarDrawable;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Static methods and two constants only; the class is never instantiated here, and streams are
 * closed by hand in finally blocks, which the suppressed inspection would otherwise flag.
 */
@SuppressWarnings(value = "TryFinallyCanBeTryWithResources")
public class BitmapUtils {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * String.split takes a regular expression, so the dot must be escaped; an unescaped "." would
     * match every character and split a name into nothing but empty strings.
     */
    private static final String DOT_REGEX = "\\.";


    /**
     * @param uri        The file path.
     * @param isBaseUri  True to open the file through the secure file handles, false for a plain file path
     * @param mReqWidth  Requested with to decoded image
     * @param mReqHeight Requested height to decode image
     */
    @Nullable
    public static Bitmap decodeBitmap(String uri, boolean isBaseUri, int mReqWidth, int mReqHeight) {
        // A handle-based path resolves to its File through FileHandle, while a plain path is used
        // directly; the same flag later picks the stream type and decides whether EXIF rotation
        // runs.
        File file;
        Bitmap bitmap = null;
        if (isBaseUri) {
            file = new FileHandle(uri).file;
        } else {
            file = new File(uri);
        }
        // A missing file skips all decoding, so the method returns null.
        if (file.exists()) {
            InputStream inputStreamForOptions = null;
            InputStream inputStream = null;
            try {
                // The first stream is used only for the bounds pass below and is not reused for
                // pixel decoding.
                inputStreamForOptions = new BufferedInputStream(isBaseUri ? new FileInputHandle(file).inputStream : new FileInputStream(file));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // before actual decoding just get dimensions from input stream
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // With inJustDecodeBounds set, this call returns no bitmap and only fills
                // options.outWidth and options.outHeight, which calculateInSampleSize reads next.
                BitmapFactory.decodeStream(inputStreamForOptions, null, options);
                options.inSampleSize = calculateInSampleSize(options, mReqWidth, mReqHeight);
                options.inJustDecodeBounds = false;

                options.inPreferQualityOverSpeed = true;

                // Reopen the file for the actual decoding.
                inputStream = new BufferedInputStream(isBaseUri ? new FileInputHandle(file).inputStream : new FileInputStream(file));
                // The bounds pass has already consumed the first stream, so decoding pixels needs
                // the second stream opened just above; reading from the first stream again would
                // start past the image header.
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                // EXIF orientation is read only for plain paths, because ExifInterface is
                // constructed from the path string; handle-based files are returned exactly as
                // decoded.
                if (!isBaseUri) {
                    ExifInterface ei = new ExifInterface(uri);

                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    Bitmap rotatedBitmap = null;
                    // Each flip or transpose value gets the rotation of the case it is grouped
                    // with, for example TRANSPOSE turns 90 degrees and FLIP_VERTICAL 180;
                    // UNDEFINED and any other value keep the decoded bitmap untouched.
                    switch (orientation) {

                        case ExifInterface.ORIENTATION_TRANSPOSE:
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotatedBitmap = rotateBitmap(bitmap, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            rotatedBitmap = rotateBitmap(bitmap, 180);
                            break;

                        case ExifInterface.ORIENTATION_TRANSVERSE:
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotatedBitmap = rotateBitmap(bitmap, 270);
                            break;

                        case ExifInterface.ORIENTATION_NORMAL:
                        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            // A zero-degree rotation still goes through rotateBitmap, so the
                            // result comes from Bitmap.createBitmap with an identity matrix.
                            rotatedBitmap = rotateBitmap(bitmap, 0);
                            break;

                        default:
                            rotatedBitmap = bitmap;
                    }
                    bitmap = rotatedBitmap;
                }

            } catch (IOException e) {
                // Only IOException is caught; bitmap keeps whatever was decoded before the
                // failure, so an exception from ExifInterface leaves the unrotated bitmap as the
                // result.
                Logger.errorWithException(TAG, "Caching file in native cache", e);
            } finally {
                // Each stream is closed in its own try block, so an error closing the first still
                // lets the second close.
                if (inputStreamForOptions != null) {
                    try {
                        inputStreamForOptions.close();
                    } catch (IOException e) {
                        Logger.logError(TAG, LogSection.General, "inputStreamForOptions.close() exception: " + e.getMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.logError(TAG, LogSection.General, "inputStream.close() exception: " + e.getMessage());
                    }
                }
            }
        }


        return bitmap;
    }

    /**
     * Reads two bytes as a big-endian unsigned 16-bit value, e.g. 0x01 then 0x2C gives 300; at end
     * of stream read() returns -1 and the result becomes -1.
     */
    private static int readShort(InputStream is) throws IOException {
        int b1 = is.read() << 8;
        int b2 = is.read();
        return b1 | b2;
    }

    /**
     * Returns the next byte as 0..255, or -1 at end of stream, which never matches the marker
     * checks in getExifOrientation.
     */
    private static int readByte(InputStream is) throws IOException {
        return is.read();
    }


    /**
     * Maps an EXIF orientation code to a rotation: ROTATE_90 and TRANSVERSE turn 90 degrees,
     * ROTATE_180 and FLIP_VERTICAL 180, ROTATE_270 and TRANSPOSE 270; when a rotation happens the
     * input bitmap is recycled by rotateBitmap.
     */
    public static Bitmap applyExifRotation(Bitmap bitmap, int orientation) {
        Bitmap rotatedBitmap = null;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotatedBitmap = rotateBitmap(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateBitmap(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotatedBitmap = rotateBitmap(bitmap, 270);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotatedBitmap = rotateBitmap(bitmap, 180);
                break;
        }
        // rotatedBitmap stays null for NORMAL, UNDEFINED, FLIP_HORIZONTAL and any unknown code,
        // and the input is then returned unchanged.
        return (rotatedBitmap == null) ? bitmap : rotatedBitmap;
    }

    /**
     * Builds a rotated copy through a Matrix; for 90 or 270 degrees width and height swap, so a
     * 400x300 bitmap comes back 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        Bitmap outBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // The filter flag makes createBitmap smooth pixels during the transform instead of
        // sampling the nearest pixel.
        outBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled unless createBitmap handed back the same object, so after this
        // call only the returned bitmap may be drawn.
        if (!outBitmap.equals(bitmap)) {
            bitmap.recycle();
        }
        return outBitmap;
    }

    /**
     * Uses sampling to decode files from disk, crops the result to a centered
     * square and rotates it by its EXIF orientation.
     */
    @Deprecated
    @Nullable
    public static Bitmap decodeRotatedFile(String absolutePath, int mReqWidth, int mReqHeight) {
        // Same two-pass decode as decodeBitmap but through decodeFile on a plain path; the result
        // is cropped before rotating, so a square stays square for any angle.
        Bitmap bitmap = null;
        try {
            Bitmap rotatedBitmap = null;
            // Decode dimensions.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // before actual decoding just
            // get dimensions from input stream
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(absolutePath, options);
            options.inSampleSize = calculateInSampleSize(options, mReqWidth, mReqHeight);
            options.inJustDecodeBounds = false;
            Bitmap optionsBitmap = BitmapFactory.decodeFile(absolutePath, options);

            // decodeFile returns null for an unreadable or unsupported file, and the method then
            // returns null without reading EXIF.
            if (optionsBitmap == null) {
                Logger.warn(TAG, "Decoded bitmap from file is null. File may be damaged.");
                bitmap = null;
            } else {
                // cropToSquare recycles optionsBitmap when it creates the crop, so only the
                // cropped bitmap is used from here on.
                bitmap = cropToSquare(optionsBitmap);
                ExifInterface ei = new ExifInterface(absolutePath);

                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only the three pure rotations are handled here; flip and transpose codes fall to
                // the default branch and are returned unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotatedBitmap = rotateBitmap(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotatedBitmap = rotateBitmap(bitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotatedBitmap = rotateBitmap(bitmap, 270);
                        break;

                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        rotatedBitmap = bitmap;
                }
                bitmap = rotatedBitmap;
            }
        } catch (IOException e) {
            // bitmap already holds the cropped image when ExifInterface throws, so a failed EXIF
            // read returns it cropped but unrotated.
            Logger.errorWithException(TAG, "IO Exception in rotating image", e);
        }
        return bitmap;
    }

    /**
     * Produces a MediaFile named "tmp_avatar_" plus the source name, for the given storage action
     * and the IMAGE media type.
     */
    public static MediaFile prepareAvatar(MediaFile mediaFile, MediaFile.StorageAction action) {
        String fileName = mediaFile.getFileName();
        MediaFile targetMediaFile = MediaFile.of(action, MediaFile.MediaType.IMAGE, "tmp_avatar_" + fileName);
        targetMediaFile.release();
        if (targetMediaFile.exists()) {
            targetMediaFile.isValid();
        }
        // The extension is the text after the last dot, compared case-insensitively, so "a.b.GIF"
        // counts as a GIF while "gif" with no dot does not.
        if (fileName.contains(".")) {
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(extension) && extension.toLowerCase().equals("gif")) {
                // *.gif type
                targetMediaFile.saveToFile(mediaFile.getFile(), mediaFile.getAccessMode());
                return targetMediaFile;
            }
        }
        try {
            // Other images are decoded into at most an 800x800 box; a null bitmap leaves the
            // target without any bitmap written.
            Bitmap bitmap = mediaFile.getScaledBitmap(800, 800);
            if (bitmap != null) {
                targetMediaFile.putBitmap(bitmap);
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            Logger.errorWithThrowable(TAG, "rotateImage: OOM", outOfMemoryError);
        } catch (Exception exception) {
            Logger.errorWithException(TAG, "rotateImage: ", exception);
        }
        return targetMediaFile;
    }

    @Deprecated
    public static File cacheRotatedImage(Context context, File filePath) {
        String fileName = filePath.getName();
        // getTempCacheFile recreates an existing file of this name empty, so earlier content under
        // the same name is lost before writing starts.
        File internalFile = getTempCacheFile(context, fileName);
        if (fileName.contains(".")) {
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(extension) && extension.toLowerCase().equals("gif")) {
                // *.gif type
                try {
                    // GIFs are copied byte for byte instead of being decoded and re-encoded.
                    org.apache.commons.io.FileUtils.copyFile(filePath, internalFile);
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "copying File to the internal memory", e);
                }
                return internalFile;
            }
        }
        OutputStream fos = null;
        try {
            // decodeSampledBitmap applies EXIF rotation; if it returns null, calling compress
            // throws, the exception is logged, and the empty cache file is returned.
            Bitmap bitmap = decodeSampledBitmap(filePath.getAbsolutePath(), 800, 800);
            fos = new FileOutputStream(internalFile);
            // PNG output at quality 100; PNG is lossless, so the quality argument has no effect on
            // it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The bitmap is recycled right after compressing because only the file is returned.
            bitmap.recycle();
        } catch (OutOfMemoryError outOfMemoryError) {
            Logger.errorWithThrowable(TAG, "rotateImage: OOM", outOfMemoryError);
        } catch (Exception exception) {
            Logger.errorWithException(TAG, "rotateImage: ", exception);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logError(TAG, LogSection.General, "rotateImageInTemporaryFileCache() fos.close() exception: " + e.getMessage());
                }
            }
        }
        return internalFile;
    }

    /**
     * Loads the bitmap from the media file with the given bounding width/height
     * and crops it to a centered square.
     */
    @Nullable
    public static Bitmap loadCenterCropBitmap(MediaFile mediaFile, int actualWidth, int actualHeight) {
        // Stays null when decoding fails or an error is caught, so callers must check the result.
        Bitmap croppedBitmap = null;

        try {
            Bitmap bitmap = mediaFile.getScaledBitmap(actualWidth, actualHeight);

            if (bitmap == null) {
                Logger.warn(TAG, "rotateImageWithCenterCrop : Decoded bitmap from file is null. File may be damaged.");

            } else {
                // The crop keeps the middle square of the decoded image, e.g. 800x600 becomes
                // 600x600 starting at x = 100.
                croppedBitmap = cropToSquare(bitmap);
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            Logger.errorWithThrowable(TAG, "rotateImageWithCenterCrop: OOM", outOfMemoryError);
        } catch (Exception exception) {
            Logger.errorWithException(TAG, "rotateImageWithCenterCrop: ", exception);
        }
        return croppedBitmap;
    }

    /**
     * Resizes an ImageView's bitmap to fit a 250dp square and resizes the view to match the scaled
     * bitmap.
     */
    public static void scaleImageViewToThumbnail(ImageView imageView, String loggingTag) {
        Drawable drawable = null;
        Bitmap bitmap = null;
        try {
            drawable = imageView.getDrawable();
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (NullPointerException npe) {
            // A null drawable causes the NullPointerException caught here and turns into
            // NoSuchElementException for the caller.
            throw new NoSuchElementException("No drawable on given view");
        } catch (ClassCastException cce) {
            // We may have a different drawable type, this requires additional work.
        }

        // A drawable that is not a BitmapDrawable leaves bitmap null after the ClassCastException
        // above, so getWidth throws and the caller also gets NoSuchElementException.
        int originalWidth, originalHeight;
        try {
            originalWidth = bitmap.getWidth();
        } catch (NullPointerException npe) {
            throw new NoSuchElementException("Can't find bitmap on given view/drawable");
        }
        originalHeight = bitmap.getHeight();
        // The 250dp bounding box is converted to pixels for the current screen density.
        int bounding = dpToPx(imageView.getContext(), 250);
        Logger.debug(loggingTag, "original width = " + originalWidth);
        Logger.debug(loggingTag, "original height = " + originalHeight);
        Logger.debug(loggingTag, "bounding = " + bounding);

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        float xScale = ((float) bounding) / originalWidth;
        float yScale = ((float) bounding) / originalHeight;
        // The smaller factor wins so both sides fit; with a 1000x500 bitmap and a 500px box,
        // xScale 0.5 and yScale 1.0 give 0.5 and a 500x250 result. Smaller images are scaled up
        // the same way: 100x50 becomes 500x250.
        float scale = (xScale <= yScale) ? xScale : yScale;
        Logger.debug(loggingTag, "xScale = " + xScale);
        Logger.debug(loggingTag, "yScale = " + yScale);
        Logger.debug(loggingTag, "scale = " + scale);

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the
        // ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        // This BitmapDrawable constructor takes no Resources, so the drawable is not given the
        // screen density by this call.
        Drawable result = new BitmapDrawable(scaledBitmap);

        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();
        Logger.debug(loggingTag, "scaled width = " + width);
        Logger.debug(loggingTag, "scaled height = " + height);
        // Apply the scaled bitmap
        imageView.setImageDrawable(result);
        // Now change ImageView's dimensions to match the scaled image
        try {
            // A view with no layout params throws here; the failure is logged and the image stays
            // set with the old view size.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        } catch (Exception e) {
            Logger.warn(loggingTag, "Can't scale ImageView fro placing thumbnail of screenshot" + e.getMessage());
        }
        Logger.debug(loggingTag, "done");
    }

    /**
     * Decodes a content URI through the ContentResolver into a rounded avatar, subsampled toward
     * the requested size; any exception returns null.
     */
    public static RoundedAvatarDrawable avatarFromLocalImage(Context context, String contactPhoto, int mReqWidth, int mReqHeight) {


        RoundedAvatarDrawable drawable = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;


        InputStream contentResolverInputStream = null;
        Bitmap bitmap;
        try {
            Uri contactPhotoUri = Uri.parse(contactPhoto);
            // openInputStream may return null, so the bounds decode receives null and the close on
            // the next line then throws, ending in the catch and returning null.
            contentResolverInputStream = context.getContentResolver().openInputStream(contactPhotoUri);
            BitmapFactory.decodeStream(contentResolverInputStream, null, options);
            contentResolverInputStream.close();
            options.inSampleSize = calculateInSampleSize(options, mReqWidth, mReqHeight);
            options.inJustDecodeBounds = false;
            // The stream closed above cannot be rewound, so the URI is opened a second time for
            // the pixel decode; the finally block closes this second stream.
            contentResolverInputStream = context.getContentResolver().openInputStream(contactPhotoUri);
            bitmap = BitmapFactory.decodeStream(contentResolverInputStream, null, options);

        } catch (Exception ex) {
            Logger.error(TAG, "avatarFromLocalImage:" + ex.getMessage());
            return null;
        } finally {
            if (contentResolverInputStream != null) {
                try {
                    contentResolverInputStream.close();
                } catch (IOException e) {
                    Logger.logError(TAG, LogSection.General, "avatarFromLocalImage() contentResolverInputStream.close() exception: " + e.getMessage());
                }
            }
        }

        // A null decode yields a null drawable rather than an avatar around an empty bitmap.
        if (bitmap != null) {
            drawable = new RoundedAvatarDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * Returns the sample factor from the smaller of the two rounded ratios, so the decoded image
     * still covers at least about the requested size on the smaller-ratio side.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int mReqWidth, int mReqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // If neither side exceeds the request, the factor stays 1 and the image decodes at full
        // size.
        if (height > mReqHeight || width > mReqWidth) {
            final int heightRatio = Math.round((float) height / mReqHeight);
            final int widthRatio = Math.round((float) width / mReqWidth);
            // For 4000x3000 and an 800x800 request, heightRatio = round(3.75) = 4 and widthRatio =
            // round(5.0) = 5, giving 4 and a 1000x750 decode. With 900x300, the height ratio
            // rounds to 0 and 0 is returned, which BitmapFactory treats the same as 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Cuts a centered square whose side is the shorter edge; a 400x300 bitmap gives x = 200 - 150
     * = 50 and a 300x300 result.
     */
    public static Bitmap cropToSquare(Bitmap srcBmp) {
        Bitmap dstBmp;
        if (srcBmp.getWidth() >= srcBmp.getHeight()) {

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        } else {

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }
        // As in rotateBitmap, the source is recycled when a different bitmap was created, so
        // callers keep only the returned one.
        if (!srcBmp.equals(dstBmp)) {
            srcBmp.recycle();
        }
        return dstBmp;
    }

    /**
     * Two-pass decode of an in-memory image; a null buffer or undecodable bytes return null
     * instead of a drawable.
     */
    public static RoundedAvatarDrawable avatarFromBytes(byte[] buffer, final int mReqWidth, final int mReqHeight) {
        RoundedAvatarDrawable avatarDrawable = null;
        if (buffer != null) {
            BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
            resizeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(buffer, 0, buffer.length, resizeOptions);
            resizeOptions.inSampleSize = calculateInSampleSize(resizeOptions, mReqWidth, mReqHeight);
            resizeOptions.inJustDecodeBounds = false;
            // The same array serves both passes, so no stream needs reopening as in the file-based
            // decoders.
            Bitmap contactPhotoBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, resizeOptions);
            if (contactPhotoBitmap != null) {
                avatarDrawable = new RoundedAvatarDrawable(contactPhotoBitmap);
            }
        }
        return avatarDrawable;
    }

    /**
     * Same two passes as avatarFromBytes but returns the raw bitmap, and reading buffer.length
     * means a null buffer throws rather than returning null.
     */
    public static Bitmap decodeBitmapFromBytes(byte[] buffer, final int mReqWidth, final int mReqHeight) {
        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        resizeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, resizeOptions);
        resizeOptions.inSampleSize = calculateInSampleSize(resizeOptions, mReqWidth, mReqHeight);
        resizeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, resizeOptions);
    }

    /**
     * Converts density-independent pixels to pixels with rounding, e.g. 250dp at density 2.625 is
     * 656.25 and becomes 656.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static RoundedAvatarDrawable avatarFromHexColumn(Cursor contactsCursor,
                                                            int photoIndex, final int mReqWidth, final int mReqHeight)
            throws DecoderException {
        RoundedAvatarDrawable contactPhoto = null;
        // The column holds a hex literal in text form, or the text "NULL" when there is no photo.
        String contactPhotoHex = contactsCursor
                .getString(photoIndex);
        if (!contactPhotoHex.equals("NULL")) {
            // The first two characters and the last one are dropped before decoding, so "X'0A1B'"
            // becomes "0A1B" and decodes to the two bytes 0x0A and 0x1B; an odd count or a non-hex
            // character throws DecoderException to the caller.
            byte[] buffer = Hex.decodeHex(
                    contactPhotoHex
                            .substring(2, contactPhotoHex
                                    .length() - 1)
                            .toCharArray());
            contactPhoto = avatarFromBytes(buffer, mReqWidth, mReqHeight);
        }
        return contactPhoto;
    }

    public static RoundedAvatarDrawable avatarFromBlobColumn(Cursor contactsCursor,
                                                             int photoIndex, final int mReqWidth, final int mReqHeight)
            throws DecoderException {
        RoundedAvatarDrawable contactPhoto = null;
        // The column's raw bytes go straight to avatarFromBytes, which returns null when they
        // cannot be decoded.
        byte[] buffer = contactsCursor.getBlob(photoIndex);
        if (!buffer.equals("NULL")) {
            contactPhoto = avatarFromBytes(buffer, mReqWidth, mReqHeight);
        }
        return contactPhoto;
    }

    public static Uri appendIdsToUri(Uri uri, long id1, long id2) {
        Uri.Builder builder = uri.buildUpon();
        ContentUris.appendId(builder, id1);
        ContentUris.appendId(builder, id2);
        return builder.build();
    }

    public static RoundedAvatarDrawable loadAvatarFromUri(ContentResolver contentResolver, String uriString, final int mReqWidth, final int mReqHeight)
            throws DecoderException {
        return null;
    }

    /**
     * The resource must resolve to a BitmapDrawable, otherwise the cast throws ClassCastException;
     * JPEG has no alpha channel, so transparent pixels do not keep their transparency in the
     * output.
     */
    public static byte[] drawableToJpegBytes(Context context, @DrawableRes int resId) {
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, resId);
        Bitmap bitmap = drawable.getBitmap();
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }

    /**
     * Copies in 1 KB chunks until read() returns -1; the input stream is left open and stays owned
     * by the caller.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int read = 0;

        while ((read = is.read(buffer)) != -1) {
            baos.write(buffer, 0, read);
        }
        return baos.toByteArray();
    }

    /**
     * Produces a copy of the bitmap clipped to a circle, with transparent corners in an ARGB_8888
     * output; the input bitmap is neither changed nor recycled.
     */
    public static Bitmap toCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle uses half the width as radius around the center, so a 200x100 bitmap gets a
        // radius of 100 and the circle is cut off at the top and bottom edges.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        // SRC_IN keeps bitmap pixels only where the circle was already painted, which yields the
        // round mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * @param context Needed to retrieve the temporary cache folder of the app.
     *
     * @return The temporary cache file with the given name, recreated empty if it already existed.
     */
    public static File getTempCacheFile(Context context, String fileName) {
        // Generate path for temporary disk storage, through the Context
        final String externalPath;
        // External cache is used when storage is mounted or not removable and getExternalCacheDir
        // is not null; otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            externalPath = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();
        } else {
            externalPath = context.getCacheDir().getPath();
        }
        // File name
        File cacheFile = new FileHandle(externalPath + File.separator + fileName).file;
        try {
            // An existing file is deleted and recreated empty, while a missing file is not created
            // here, so callers that write to it create it themselves.
            if (cacheFile.exists()) {
                cacheFile.delete();
                cacheFile.createNewFile();
            }
        } catch (IOException e) {
            Logger.errorWithException(TAG, "get Disk cached temporary file ", e);
        }
        return cacheFile;
    }

    /**
     * Base folder used by saveToSecureFile; it lives under the internal cache directory, not
     * external storage.
     */
    public static String getCtFilesPath() {
        return CTAppExtension.getAppContext().getCacheDir() + "/ct_files";
    }

    public static File getPicturesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * The name has one-second resolution, so two calls within the same second produce the same
     * name.
     */
    public static String createImageFileName() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }

    /**
     * The directory itself is not created here; the File only names a path in the public pictures
     * folder.
     */
    public static File createImageFile() {
        return new File(getPicturesDirectory(), createImageFileName());
    }

    public static String createVideoFileName() {
        // Create an video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "MOV_" + timeStamp + ".mp4";
    }

    @Nullable
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        String uriPath = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                uriPath = contentUri.getPath();
            } else {
                // An empty cursor or a missing DATA column throws into the catch below, and the
                // method then returns null.
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                uriPath = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Error getting real path from URI:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uriPath;
    }

    /**
     * Reads an EXIF orientation from a JPEG stream by hand: -2 when the stream does not open with
     * the start-of-image and APP1 markers, -1 when the segment or TIFF header is malformed or no
     * orientation tag is found, otherwise the tag value 0 to 8. The stream is advanced and never
     * closed.
     */
    public static int getExifOrientation(InputStream is) throws IOException {
        boolean swapOrientation;
        // Only the first 100 bytes of TIFF data are kept, so the first IFD and its orientation
        // entry must fall within them.
        int[] orientationCode = new int[100];
        int orientationCodeLength;
        int length = 0;

        // JPEG start-of-image marker followed by an APP1 marker
        for (int offset = 0; offset < 4; offset++) {
            orientationCode[offset] = readByte(is);
        }

        if (!(orientationCode[0] == 0xFF && orientationCode[1] == 0xD8 && orientationCode[2] == 0xFF && orientationCode[3] == 0xE1)) {
            return -2;
        }

        length = readShort(is);
        // The APP1 length counts its own two bytes and the six "Exif" header bytes, so subtracting
        // 8 leaves the TIFF payload; a length of 256 gives 248 bytes, capped below to 100.
        int segmentEnd = length - 8;

        if (length < 8) {
            return -1;
        }

        // The same buffer is reused: after this loop positions 0 to 5 hold the Exif identifier
        // instead of the markers.
        for (int offset = 0; offset < 6; offset++) {
            orientationCode[offset] = is.read();
        }

        if (!(orientationCode[0] == 'E' && orientationCode[1] == 'x' && orientationCode[2] == 'i' && orientationCode[3] == 'f'
                && orientationCode[4] == 0 && orientationCode[5] == 0)) {
            return -1;
        }

        int orientationCodeLimit;
        // The limit is the smaller of the payload size and the buffer size, which keeps every
        // later index inside the bytes actually read.
        if (segmentEnd > orientationCode.length) {
            orientationCodeLimit = orientationCode.length;
        } else {
            orientationCodeLimit = segmentEnd;
        }

        // After this loop index 0 is the start of the TIFF header, so offsets read from the header
        // index this buffer directly.
        for (int offset = 0; offset < orientationCodeLimit; offset++) {
            orientationCode[offset] = is.read();
        }
        orientationCodeLength = orientationCodeLimit;
        // Endianness
        if (orientationCodeLength < 12) {
            return -1;
        }

        // "II" is little-endian, "MM" big-endian
        if (orientationCode[0] == 0x49 && orientationCode[1] == 0x49) {
            swapOrientation = false;
        } else if (orientationCode[0] == 0x4D && orientationCode[1] == 0x4D) {
            swapOrientation = true;
        } else {
            return -1;
        }

        // The TIFF magic 42 follows the byte-order mark; big-endian stores it as 00 2A and
        // little-endian as 2A 00.
        if (swapOrientation) {
            if (orientationCode[2] != 0) {
                return -1;
            }
            if (orientationCode[3] != 0x2A) {
                return -1;
            }
        } else {
            if (orientationCode[3] != 0) {
                return -1;
            }
            if (orientationCode[2] != 0x2A) {
                return -1;
            }
        }

        // The first IFD offset is four bytes; its upper two bytes must be zero, since the buffer
        // never holds more than 100 bytes, and the lower two form the offset in the file's byte
        // order.
        int ifd0 = -1;
        if (swapOrientation) {
            if (orientationCode[4] != 0) {
                return -1;
            }
            if (orientationCode[5] != 0) {
                return -1;
            }
            ifd0 = orientationCode[6];
            ifd0 = ifd0 << 8;
            ifd0 += orientationCode[7];
        } else {
            if (orientationCode[7] != 0) {
                return -1;
            }
            if (orientationCode[6] != 0) {
                return -1;
            }
            ifd0 = orientationCode[5];
            ifd0 = ifd0 << 8;
            ifd0 += orientationCode[4];
        }

        // The two-byte entry count at ifd0 must lie inside the bytes read.
        if (ifd0 > orientationCodeLength - 2) {
            return -1;
        }

        int tagORI = -1;
        int ifdCount = -1;
        if (swapOrientation) {
            ifdCount = orientationCode[ifd0];
            ifdCount = ifdCount << 8;
            ifdCount += orientationCode[ifd0 + 1];
        } else {
            ifdCount = orientationCode[ifd0 + 1];
            ifdCount = ifdCount << 8;
            ifdCount += orientationCode[ifd0];
        }
        if (ifdCount == 0) { // Contradiction: no fields in created EXIF!
            return -1;
        }
        // Each IFD entry is 12 bytes: tag (2), type (2), count (4) and value (4), so the value
        // field starts at n + 8.
        int tagBase = ifd0 + 2; // first 12-byte IFD entry

        int tag = -1;
        // The bound keeps all 12 bytes of an entry within the read bytes; the scan also stops when
        // the entry count declared in the IFD runs out.
        for (int n = tagBase; n <= orientationCodeLength - 12; n += 12) {
            if (swapOrientation) {
                tag = orientationCode[n];
                tag = tag << 8;
                tag += orientationCode[n + 1];
            } else {
                tag = orientationCode[n + 1];
                tag = tag << 8;
                tag += orientationCode[n];
            }

            // Orientation is a 16-bit value in the first two bytes of the value field, so its high
            // byte must be zero and the low byte gives the code.
            if (tag == 0x0112) { // orientation tag
                if (swapOrientation) {
                    if (orientationCode[n + 8] != 0) {
                        return -1;
                    }
                    tagORI = orientationCode[n + 9];
                } else {
                    if (orientationCode[n + 9] != 0) {
                        return -1;
                    }
                    tagORI = orientationCode[n + 8];
                }

                if (tagORI > 8) {
                    return -1;
                } else {
                    return tagORI;
                }
            }

            if (--ifdCount == 0) { // no IFD entries left
                return -1; // ORI tag not found
            }
        }

        return -1; // ORI tag not found
    }

    /**
     * Write provided file into application cache
     *
     * @param stream         is the {@link ByteArrayOutputStream}
     * @param destinationURI is the destination where to store the file
     *
     * @return the absolute path of the created file, empty if no file was created
     */
    public static String saveToSecureFile(final ByteArrayOutputStream stream,
                                        final String destinationURI) {

        // Stays empty unless a file gets created, but it is set before the bytes are written, so a
        // failure while writing still returns the path of the created file.
        String secureURI = "";
        try {
            String baseFolder = BitmapUtils.getCtFilesPath();
            File dir = new FileHandle(baseFolder).file;
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String uri = destinationURI;
            File secureFile = null;
            // Tries the given name first and then numbered variants until one does not exist:
            // "photo.jpg" becomes "photo(1).jpg", then "photo(2).jpg"; "a.b.png" becomes
            // "a.b(1).png"; a name without a dot becomes "photo(1)".
            for (int i = 0; ; i++) {
                if (i != 0) {
                    if (destinationURI.split(DOT_REGEX).length > 1) {
                        String[] parts = destinationURI.split(DOT_REGEX);
                        // The counter is appended to the second-to-last dot-separated part, so it
                        // lands just before the extension.
                        int base_idx = parts.length - 2;
                        parts[base_idx] = parts[base_idx] + "(" + i + ")";
                        uri = "";
                        for (int j = 0; j < parts.length; j++) {
                            uri += parts[j];
                            if (j < parts.length - 1) uri += '.';
                        }
                    } else {
                        uri = destinationURI + "(" + i + ")";
                    }
                }

                secureFile = new FileHandle(dir, uri).file;
                if (!secureFile.exists()) break;
            }
            // The file is created before the write, so the name is already taken on disk while the
            // bytes are copied.
            secureFile.createNewFile();
            secureURI = secureFile.getAbsolutePath();

            // write the bytes in file
            OutputStream oos = new FileOutputHandle(secureURI).outputStream;
            // writeTo copies the whole buffer without draining it, so the caller's stream still
            // holds its bytes afterwards.
            stream.writeTo(oos);
            oos.flush();
            oos.close();
        } catch (FileNotFoundException e) {
            Logger.logError(TAG, LogSection.Message, "File Not Found Exception in getSecureFileFromOutputStream");
        } catch (IOException e) {
            Logger.logError(TAG, LogSection.Message, "IO Exception in getSecureFileFromOutputStream");
        }
        return secureURI;
    }

    /**
     * @param path a path or a type string.
     *
     * @return true if the last "/" separated segment of the path is "gif".
     */
    public static boolean isGifPath(String path) {
        // Compares the whole last segment, so "image/gif" and "gif" match while "photo.gif" does
        // not; null or empty input returns false.
        if (!TextUtils.isEmpty(path)) {
            String[] nameParts = path.split("/");
            String fileName = nameParts[nameParts.length - 1];
            return fileName.toLowerCase().equals("gif");
        }
        return false;
    }

    /**
     * @param path a path or a type string.
     *
     * @return true if the last "/" separated segment of the path is "pdf".
     */
    public static boolean isPdfPath(String path) {
        // Unlike isGifPath there is no empty check: an empty string splits into one empty segment
        // and returns false, and null throws NullPointerException.
        String[] nameParts = path.split("/");
        String fileName = nameParts[nameParts.length - 1];
        return fileName.toLowerCase().equals("pdf");
    }

    /**
     * Starts the camera app with a content URI for a new file in the public pictures folder and
     * returns that File, so the caller can read the photo once the result for requestCode arrives.
     */
    public static File startCameraCapture(Activity activity, int requestCode){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = BitmapUtils.createImageFile();
        // The FileProvider authority comes from a string resource and has to match the provider
        // declared for the app, or getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(activity, activity.getString(R.string.fileProviderAuthorities), photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        activity.startActivityForResult(cameraIntent, requestCode);
        return photoFile;
    }

    /**
     * Decodes a plain file path with sampling and EXIF rotation.
     */
    @Nullable
    public static Bitmap decodeSampledBitmap(String absolutePath, int mReqWidth, int mReqHeight) {
        // Plain paths only, so EXIF rotation is always applied through decodeBitmap.
        return decodeBitmap(absolutePath, false, mReqWidth, mReqHeight);
    }

    /**
     * Assumes 16 bits, i.e. 2 bytes, per pixel and a compressed size of 20 percent: 1000x800 gives
     * 1,600,000 bytes and an estimate of 320,000.
     */
    public static long estimateFileSize(int imageWidth, int imageHeight){
        float imageSizeBytes = (float) imageWidth * imageHeight * 16.0F / 8.0F;
        return (long) (imageSizeBytes * 0.2); // compress using PNG
    }

}
