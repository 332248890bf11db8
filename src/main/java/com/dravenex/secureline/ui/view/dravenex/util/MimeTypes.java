/*
 * Maps MIME type strings such as "image/png" to a media type, an icon drawable, a localized label
 * or a yes/no test. Each public method first requires a non-null, non-empty string containing "/".
 * It then matches the part before the slash against MimeCategory and, for application and text
 * types, the part after it against DocumentSubtype or TextSubtype. All matching ignores case.
 * Anything unmatched falls back to a document type, the generic file icon, null or false.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.cache.bitmap.MediaFile;

import com.dravenex.sl2_bb.R;

/**
 * A utility class to obtain information about a mime type.
 */
public class MimeTypes {

    /**
     * "video/mp4" gives VIDEO, while "text/plain", "application/pdf" and other categories give
     * DOCUMENT. Null, empty or slash-free strings also give DOCUMENT. "/png" splits to an empty
     * first part, finds no category and gives DOCUMENT too.
     */
    public static MediaFile.MediaType getFileType(@Nullable String mimeType) {
        MimeCategory category = null;
        if (mimeType != null && !mimeType.isEmpty() && mimeType.contains("/")) {
            category = MimeCategory.findByName(mimeType.split("/")[0]);
        }

        if (category != null) {
            switch (category) {
                case image:
                    return MediaFile.MediaType.IMAGE;
                case video:
                    return MediaFile.MediaType.VIDEO;
                case audio:
                    return MediaFile.MediaType.AUDIO;
                default:
                    return MediaFile.MediaType.DOCUMENT;
            }
        }

        return MediaFile.MediaType.DOCUMENT;
    }

    /**
     * returnColor picks iconRes and false picks iconResAlt; in the tables only audio has two
     * different icons. Image, video and audio resolve from the category alone, while application
     * and text need a known subtype. For example "application/PDF" matches pdf, but
     * "application/json" or "message/rfc822" fall through to the generic file icon.
     */
    @DrawableRes
    public static int getIconRes(@Nullable String mimeType, boolean returnColor) {
        if (mimeType != null && !mimeType.isEmpty() && mimeType.contains("/")) {
            // Limit -1 keeps trailing empty strings, so "image/" still yields two parts and
            // parts[1] exists; for "a/b/c" the subtype is just "b".
            String[] parts = mimeType.split("/", -1);
            String mediaType = parts[0];
            String subtype = parts[1];

            MimeCategory category = MimeCategory.findByName(mediaType);
            if (category != null) {
                switch (category) {
                    case image:
                    case video:
                    case audio:
                        return returnColor ? category.getIconRes() : category.getIconResAlt();
                    case application:
                        DocumentSubtype documentSubtype = DocumentSubtype.findByName(subtype);
                        if (documentSubtype != null) {
                            return returnColor ? documentSubtype.getIconRes() : documentSubtype.getIconResAlt();
                        }
                        break;
                    case text:
                        TextSubtype textSubtype = TextSubtype.findByName(subtype);
                        if (textSubtype != null) {
                            return returnColor ? textSubtype.getIconRes() : textSubtype.getIconResAlt();
                        }
                        break;
                }
            }
        }

        return R.drawable.file;
    }

    /**
     * Follows the same lookup path as getIconRes but returns the matched entry's label through the
     * context. For example "text/x-vcard" gives the vCard label, while "application/octet-stream"
     * gives null.
     */
    @Nullable
    public static String getDescription(Context context, @Nullable String mimeType) {
        if (mimeType != null && !mimeType.isEmpty() && mimeType.contains("/")) {
            String[] parts = mimeType.split("/", -1);
            String mediaType = parts[0];
            String subtype = parts[1];

            MimeCategory category = MimeCategory.findByName(mediaType);
            if (category != null) {
                switch (category) {
                    case image:
                    case video:
                    case audio:
                        return context.getString(category.getLabelRes());
                    case application:
                        DocumentSubtype documentSubtype = DocumentSubtype.findByName(subtype);
                        if (documentSubtype != null) {
                            return context.getString(documentSubtype.getLabelRes());
                        }
                        break;
                    case text:
                        TextSubtype textSubtype = TextSubtype.findByName(subtype);
                        if (textSubtype != null) {
                            return context.getString(textSubtype.getLabelRes());
                        }
                        break;
                }
            }
        }

        return null;
    }

    /**
     * True only when the part before the first slash is "audio" in any case, such as "AUDIO/mpeg".
     */
    public static boolean isAudio(@Nullable String mimeType) {
        if (mimeType != null && !mimeType.isEmpty() && mimeType.contains("/")) {
            MimeCategory category = MimeCategory.findByName(mimeType.split("/")[0]);
            return category != null && category.equals(MimeCategory.audio);
        }
        return false;
    }

    public static boolean isImage(@Nullable String mimeType) {
        if (mimeType != null && !mimeType.isEmpty() && mimeType.contains("/")) {
            MimeCategory category = MimeCategory.findByName(mimeType.split("/")[0]);
            return category != null && category.equals(MimeCategory.image);
        }
        return false;
    }

    /**
     * Only the part after the slash is checked, so "application/vcard" is also true; both
     * "x-vcard" and "vcard" count.
     */
    public static boolean isVCard(@Nullable String mimeType) {
        if (mimeType != null && !mimeType.isEmpty() && mimeType.contains("/")) {
            TextSubtype textSubtype = TextSubtype.findByName(mimeType.split("/", -1)[1]);
            return textSubtype != null && (textSubtype.equals(TextSubtype.xvcard) || textSubtype.equals(TextSubtype.vcard));
        }
        return false;
    }

    public static boolean isVideo(@Nullable String mimeType) {
        if (mimeType != null && !mimeType.isEmpty() && mimeType.contains("/")) {
            MimeCategory category = MimeCategory.findByName(mimeType.split("/")[0]);
            return category != null && category.equals(MimeCategory.video);
        }
        return false;
    }

    /**
     * Top-level categories matched by constant name, so renaming a constant changes which strings
     * match. Each one carries a label, a colored icon and an alternate icon.
     */
    private enum MimeCategory {
        image(R.string.mimeImage, R.drawable.file, R.drawable.file),
        video(R.string.mimeVideo, R.drawable.ic_camera_roll_grey_24dp, R.drawable.ic_camera_roll_grey_24dp),
        audio(R.string.mimeAudio, R.drawable.ic_audio_black, R.drawable.ic_audio_light),
        application(R.string.mimeFile, R.drawable.file, R.drawable.file),
        message(R.string.mimeFile, R.drawable.file, R.drawable.file),
        model(R.string.mimeFile, R.drawable.file, R.drawable.file),
        multipart(R.string.mimeFile, R.drawable.file, R.drawable.file),
        text(R.string.mimeFile, R.drawable.file, R.drawable.file);

        @StringRes
        private int labelRes;
        @DrawableRes
        private int iconRes;
        @DrawableRes
        private int iconResAlt;

        MimeCategory(@StringRes int labelRes, @DrawableRes int iconRes, @DrawableRes int iconResAlt) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.iconResAlt = iconResAlt;
        }

        /**
         * Scans the constants in order, ignoring case; a null or unknown name returns null.
         */
        @Nullable
        public static MimeCategory findByName(String name) {
            for (MimeCategory v : values()) {
                if (v.name().equalsIgnoreCase(name)) {
                    return v;
                }
            }
            return null;
        }

        @StringRes
        public int getLabelRes() {
            return labelRes;
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }

        @DrawableRes
        public int getIconResAlt() {
            return iconResAlt;
        }
    }

    /**
     * Matched by the subtype string, not the constant name, so "x-pdf" and "pdf" share the PDF
     * label. The legacy and openxmlformats forms of each office type also share one label.
     */
    private enum DocumentSubtype {
        xpdf("x-pdf", R.string.mimeSubPdf, R.drawable.file, R.drawable.file),
        msword("msword", R.string.mimeSubMicrosoftWord, R.drawable.file, R.drawable.file),
        mswordx("vnd.openxmlformats-officedocument.wordprocessingml.document", R.string.mimeSubMicrosoftWord, R.drawable.file, R.drawable.file),
        msexcel("vnd.ms-excel", R.string.mimeSubMicrosoftExcel, R.drawable.file, R.drawable.file),
        msexcelx("vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.string.mimeSubMicrosoftExcel, R.drawable.file, R.drawable.file),
        mspowerpoint("vnd.ms-powerpoint", R.string.mimeSubMicrosoftPowerPoint, R.drawable.file, R.drawable.file),
        mspowerpointx("vnd.openxmlformats-officedocument.presentationml.presentation", R.string.mimeSubMicrosoftPowerPoint, R.drawable.file, R.drawable.file),
        zip("zip", R.string.mimeSubZip, R.drawable.file, R.drawable.file),
        gzip("gzip", R.string.mimeSubGzip, R.drawable.file, R.drawable.file),
        pdf("pdf", R.string.mimeSubPdf, R.drawable.file, R.drawable.file);

        @StringRes
        private int labelRes;
        private String subtype;
        @DrawableRes
        private int iconRes;
        @DrawableRes
        private int iconResAlt;

        DocumentSubtype(String subtype, @StringRes int labelRes, @DrawableRes int iconRes, @DrawableRes int iconResAlt) {
            this.labelRes = labelRes;
            this.subtype = subtype;
            this.iconRes = iconRes;
            this.iconResAlt = iconResAlt;
        }

        /**
         * Returns the first constant in declaration order whose subtype string matches ignoring
         * case, or null when none does.
         */
        @Nullable
        public static DocumentSubtype findByName(String name) {
            for (DocumentSubtype v : values()) {
                if (v.getSubtype().equalsIgnoreCase(name)) {
                    return v;
                }
            }
            return null;
        }

        public String getSubtype() {
            return subtype;
        }

        @StringRes
        public int getLabelRes() {
            return labelRes;
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }

        @DrawableRes
        public int getIconResAlt() {
            return iconResAlt;
        }
    }

    /**
     * Both vCard subtype spellings share one label and the grey user icon.
     */
    private enum TextSubtype {
        xvcard("x-vcard", R.string.mimeSubVCard, R.drawable.user_icon_gray, R.drawable.user_icon_gray),
        vcard("vcard", R.string.mimeSubVCard, R.drawable.user_icon_gray, R.drawable.user_icon_gray);

        @StringRes
        private int labelRes;
        private String subtype;
        @DrawableRes
        private int iconRes;
        @DrawableRes
        private int iconResAlt;

        TextSubtype(String subtype, @StringRes int labelRes, @DrawableRes int iconRes, @DrawableRes int iconResAlt) {
            this.labelRes = labelRes;
            this.subtype = subtype;
            this.iconRes = iconRes;
            this.iconResAlt = iconResAlt;
        }

        @Nullable
        public static TextSubtype findByName(String name) {
            for (TextSubtype v : values()) {
                if (v.getSubtype().equalsIgnoreCase(name)) {
                    return v;
                }
            }
            return null;
        }

        public String getSubtype() {
            return subtype;
        }

        @StringRes
        public int getLabelRes() {
            return labelRes;
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }

        @DrawableRes
        public int getIconResAlt() {
            return iconResAlt;
        }
    }
}
