/*
 * Turns :shortcode: text into inline emoji images. A lazily created singleton first runs init,
 * which reads display density, sets the shared pixel size used by Emoji.crop and decodes the
 * sprite sheet. loadEmojis then crops one EmojiImage per Emoji into a map keyed by shortcode and
 * recycles the sheet. Loading runs either on the calling thread or on TaskExecutor, so every
 * access to the map synchronizes on the map itself.
 */
package com.dravenex.secureline.ui.view.dravenex.util.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.annotation.Nullable;

import app.tests.vcard.TaskExecutor;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class EmojiManager {
    /**
     * This is the unscaled emoji edge: size = ceil(density * 22), so density 1.5 gives 33 and
     * density 3 gives 66.
     */
    private static int baseSize = 22;
    public static int size;
    private static EmojiManager instance;
    private float scale;
    private HashMap<String, EmojiImage> emojis = new HashMap<>();
    private Bitmap spriteSheet;
    private boolean loaded = false;

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Must follow init, because the sheet is recycled at the end of the loop; a second run without
     * a fresh init produces only null bitmaps, since crop returns null for a recycled sheet.
     */
    private void loadEmojis() {
        for (Emoji emoji : Emoji.values()) {
            EmojiImage emojiImage = new EmojiImage(scale, emoji, spriteSheet);

            // The lock is needed because loadAsync fills the map on an executor thread while other
            // threads may be reading it.
            synchronized (emojis) {
                emojis.put(emojiImage.getShortcode(), emojiImage);
            }
        }

        spriteSheet.recycle();
        loaded = true;
    }

    private void init(Context context) {
        scale = CommonUtils.getDensity(context);
        size = (int) Math.ceil(scale * baseSize);

        spriteSheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.emojis_22);
    }

    public void clear() {
        synchronized (emojis) {
            emojis.clear();
        }
    }

    public ArrayList<EmojiImage> getEmojis() {
        synchronized (emojis) {
            // Copies the values under the lock so callers can iterate without holding it; the
            // order follows the HashMap, not the enum.
            return new ArrayList<>(emojis.values());
        }
    }

    public void initialize(Context context) {
        init(context);
        loadEmojis();
    }

    public void loadAsync(final Context context, @Nullable final Handler resultHandler, @Nullable final LoadListener listener) {
        // init finishes on the caller's thread before the task is submitted, so scale, size and
        // the sheet are already set when loadEmojis runs in the background.
        init(context);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadEmojis();

                // The listener is told only when both a handler and a listener are given, and it
                // is then called on the handler's thread.
                if (resultHandler != null && listener != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded();
                        }
                    });
                }
            }
        });
    }


    // Replaces every known :shortcode: in the text with its emoji image
    public void applySpans(Context context, SpannableString text) {
        // Matches colon-delimited runs of letters and underscores. In ":a:b:" only ":a:" matches,
        // because the search resumes after the closing colon, and ":x1:" never matches because of
        // the digit.
        Pattern pattern = Pattern.compile(":[a-zA-Z_]+:");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String shortCode = text.subSequence(start, end).toString();

            EmojiImage emoji;
            synchronized (emojis) {
                emoji = emojis.get(shortCode);
            }
            // Matched shortcodes that are not in the map stay as plain text.
            if (emoji != null) {
                ImageSpan span = new ImageSpan(context, emoji.getBitmap(), ImageSpan.ALIGN_BOTTOM);
                text.setSpan(span, start, end, 0);
            }
        }
    }

    public SpannableString applyEmojis(Context context, String text) {
        // Wraps the plain String in a new SpannableString so spans can be attached to it, then
        // returns it with any emoji spans applied.
        SpannableString spannableString = new SpannableString(text);
        applySpans(context, spannableString);
        return spannableString;
    }

    public interface LoadListener {
        void onLoaded();
    }
}
