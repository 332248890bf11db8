/*
 * Catalogues emoji as a shortcode, a Unicode code point and an unscaled sprite-sheet position.
 * crop scales that position by display density and cuts a square of EmojiManager.size pixels from
 * the decoded sheet, so it depends on EmojiManager having computed that size first. getCharacter
 * turns the code point into a String for plain-text use.
 */
package com.dravenex.secureline.ui.view.dravenex.util.emoji;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public enum Emoji {
    BOWTIE(":bowtie:", 128512, 5, 0),
    SMILE(":smile:", 128516, 37, 0),
    LAUGHING(":laughing:", 128546, 69, 0),
    BLUSH(":blush:", 128512, 101, 0),
    SMILEY(":smiley:", 128518, 133, 0),
    RELAXED(":relaxed:", 128524, 165, 0),
    SMIRK(":smirk:", 128527, 197, 0),
    HEART_EYES(":heart_eyes:", 128525, 229, 0),
    KISSING_HEART(":kissing_heart:", 128536, 261, 0),
    KISSING_CLOSED_EYES(":kissing_closed_eyes:", 128538, 293, 0),
    FLUSHED(":flushed:", 128563, 325, 0),
    RELIEVED(":relieved:", 128524, 357, 0),
    SATISFIED(":satisfied:", 128546, 389, 0),
    GRIN(":grin:", 128513, 421, 0),
    WINK(":wink:", 128521, 453, 0),
    STUCK_OUT_TONGUE_WINKING_EYE(":stuck_out_tongue_winking_eye:", 128540, 485, 0),
    STUCK_OUT_TONGUE_CLOSED_EYES(":stuck_out_tongue_closed_eyes:", 128541, 517, 0),
    GRINNING(":grinning:", 128513, 549, 0),
    KISSING(":kissing:", 128538, 581, 0),
    KISSING_SMILING_EYES(":kissing_smiling_eyes:", 128538, 613, 0),
    STUCK_OUT_TONGUE(":stuck_out_tongue:", 128541, 645, 0),
    SLEEPING(":sleeping:", 128554, 677, 0),
    WORRIED(":worried:", 128553, 709, 0),
    FROWNING(":frowning:", 128530, 741, 0),
    ANQUISHED(":anguished:", 128531, 773, 0),
    OPEN_MOUTH(":open_mouth:", 128530, 805, 0),
    GRIMACING(":grimacing:", 128521, 837, 0),
    CONFUSED(":confused:", 128518, 869, 0),
    HUSHED(":hushed:", 128546, 901, 0),
    EXPRESSIONLESS(":expressionless:", 128546, 933, 0),
    UNAMUSED(":unamused:", 128512, 965, 0),
    CRY(":cry:", 128560, 1317, 0),
    SWEAT(":sweat:", 128546, 1029, 0),
    WEARY(":weary:", 128546, 1093, 0),
    PENSIVE(":pensive:", 128512, 1125, 0),
    PERSEVERE(":persevere:", 128518, 1285, 0),
    SWEAT_SMILE(":sweat_smile:", 128546, 997, 0),
    CONFOUNDED(":confounded:", 128546, 1189, 0),
    FEARFUL(":fearful:", 128512, 1221, 0),
    COLD_SWEAT(":cold_sweat:", 128560, 1253, 0);

    // Unscaled position of the emoji inside the sprite sheet
    private int column;
    private int row;
    /**
     * Shortcodes contain only letters and underscores between colons, which is exactly what
     * EmojiManager's pattern matches, and they become the keys of that manager's map.
     */
    private String shortcode;
    private int codePoint;

    Emoji(String shortcode, int codePoint, int column, int row) {
        this.shortcode = shortcode;
        this.column = column;
        this.row = row;
        this.codePoint = codePoint;
    }

    /**
     * Returns null for a missing or recycled sheet, which is the state of the sheet once
     * EmojiManager has finished loading and recycled it.
     */
    @Nullable
    public Bitmap crop(float scale, Bitmap sheet) {
        if (sheet == null || sheet.isRecycled())
            return null;

        // Rounds up after scaling: column 37 at scale 1.5 gives ceil(55.5) = 56, and because every
        // constant has row 0, y is always 0.
        int x = (int) Math.ceil((column * scale));
        int y = (int) Math.ceil((row * scale));

        // EmojiManager.size stays 0 until EmojiManager.init runs, and createBitmap rejects a zero
        // width, so init must come first; the scaled square must also lie inside the sheet.
        return Bitmap.createBitmap(sheet, x, y, EmojiManager.size, EmojiManager.size);
    }

    public String getShortcode() {
        return shortcode;
    }

    public String getCharacter() {
        // Character.toChars returns a surrogate pair of two chars for a code point above 0xFFFF
        // and one char otherwise.
        return new String(Character.toChars(codePoint));
    }

}
