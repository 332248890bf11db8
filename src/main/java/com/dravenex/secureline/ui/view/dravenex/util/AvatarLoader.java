package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Country flag and name of a phone number's country. A country id is the number's calling code
 * (1, 44, 380...); a country code is the two-letter region ("US").
 */
public final class AvatarLoader {

    private static final float FLAG_SIZE_DP = 24f;

    /** The account regions the dialling rules treat specially. */
    public enum Region {
        US("US");

        private final String code;

        Region(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private AvatarLoader() {
    }

    /** The region of a calling code ("US" for 1), or null when unknown. */
    @Nullable
    public static String getDefaultLabel(int countryId) {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryId);
        return PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) || "ZZ".equals(region) ? null : region;
    }

    /** The country's name in the device language, or "" when the id is unknown. */
    public static String getCountryName(int countryId) {
        String region = getDefaultLabel(countryId);
        return region == null ? "" : new Locale("", region).getDisplayCountry();
    }

    /** The region's flag drawn as a bitmap, or null for a missing or malformed code. */
    @Nullable
    public static Bitmap loadAvatar(Context context, @Nullable String countryCode) {
        if (TextUtils.isEmpty(countryCode) || countryCode.length() != 2
                || !Character.isLetter(countryCode.charAt(0)) || !Character.isLetter(countryCode.charAt(1))) {
            return null;
        }
        String upper = countryCode.toUpperCase(Locale.ROOT);
        // A flag emoji is the pair of regional indicator symbols of the two letters.
        String flag = new String(Character.toChars(0x1F1E6 + upper.charAt(0) - 'A'))
                + new String(Character.toChars(0x1F1E6 + upper.charAt(1) - 'A'));
        int size = (int) CommonUtils.dpToPx(FLAG_SIZE_DP, context);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        new Canvas(bitmap).drawText(flag, size / 2f, size / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
        return bitmap;
    }
}
