/*
 * Shows an icon with a small badge text laid over it, used for counts or a single marker
 * character. Each constructor inflates one of two root layouts and then finds the icon and badge
 * child views. When attributes are given, it also applies the icon's size, margins, image and
 * background, the hide-on-zero flag and a first badge value. After that, the public setters change
 * only those two captured child views: the icon's layout params, image, background and colour
 * filters, or the badge's text and visibility. The hideBadgeOnZero flag is the one piece of state
 * shared between construction and setBadgeValue(int).
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class BadgedImageView extends FrameLayout {

    private ImageView iconView;
    private SecureTextView badgeText;
    /**
     * When true, setBadgeValue(int) with 0 makes the badge INVISIBLE, so it keeps its space. The
     * value in styled attributes replaces this default.
     */
    private boolean hideBadgeOnZero = true;

    public BadgedImageView(@NonNull final Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public BadgedImageView(@NonNull final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public BadgedImageView(@NonNull final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /**
     * Reads the TypedArray twice: the first read only picks the root layout and is recycled, and
     * the second is taken after the children exist. Without attrs the default root is used, no
     * sizing is applied and only a warning is logged, so the icon keeps the params from its
     * layout.
     */
    private void applyAttributes(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        TypedArray bivStyle;
        if (attrs != null) {
            bivStyle = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BadgedImageView, 0, 0);
            // A true boolean at index 7 inflates the tintable root layout instead of the plain
            // one.
            final boolean tint = bivStyle.getBoolean(7, false);
            if (tint) {
                LayoutInflater.from(getContext()).inflate(R.layout.badged_tintable_image_view_root, this);
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.badged_image_view_root, this);
            }
            bivStyle.recycle();
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.badged_image_view_root, this);
        }
        // Both lookups must come after inflation, or the fields stay null and every setter below
        // fails.
        this.iconView = (ImageView) findViewById(com.solmetro.gd.R.id.icon);
        this.badgeText = (SecureTextView) findViewById(R.id.badgeText);

        if (attrs != null) {
            // Obtained again because the first TypedArray was already recycled.
            bivStyle = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BadgedImageView, 0, 0);
            final LayoutParams origParams = new LayoutParams(this.iconView.getLayoutParams());
            // Width and height both come from index 6, so the icon is square. If that attribute is
            // absent, both become 0.
            origParams.height = (int) bivStyle.getDimension(6, 0);
            origParams.width = (int) bivStyle.getDimension(6, 0);
            // setMargins takes left, top, right, bottom, so index 2 sets the top margin, index 1
            // the right margin, and the other two are 0.
            origParams.setMargins(0, (int) bivStyle.getDimension(2, 0), (int) bivStyle.getDimension(1, 0), 0);
            this.iconView.setLayoutParams(origParams);
            requestLayout();
            final Drawable iconDrawable = bivStyle.getDrawable(4);
            if (iconDrawable != null) {
                this.iconView.setImageDrawable(iconDrawable);
            }
            final Drawable iconBackground = bivStyle.getDrawable(5);
            if (iconBackground != null) {
                this.iconView.setBackground(iconBackground);
            } else {
                // Reached only when index 5 gives no drawable; it is then read as a colour,
                // falling back to the transparent colour resource.
                final int iconBackgroundColor = bivStyle.getColor(5, ContextCompat.getColor(getContext(), R.color.transparent));
                this.iconView.setBackgroundColor(iconBackgroundColor);
            }
            this.hideBadgeOnZero = bivStyle.getBoolean(0, true);
            // Runs after hideBadgeOnZero is read, so a first value of 0 is hidden or shown by the
            // attribute and not by the field default.
            this.setBadgeValue(bivStyle.getInteger(3, 0));
            bivStyle.recycle();
        } else {
            Logger.warn(BadgedImageView.class.getSimpleName(), "Attr are null. View displayed incorrect!");
        }
    }
    
    public void clearIconColorFilter() {
        iconView.clearColorFilter();
    }

    public void clearIconDrawableColorFilter() {
        // Requires the icon to already hold a drawable.
        iconView.getDrawable().clearColorFilter();
    }

    /**
     * Values are pixels truncated to int, for example 12.7f becomes 12. Left and bottom margins
     * are reset to 0.
     */
    public void setIconMargins(float top, float end) {
        final LayoutParams origParams = new LayoutParams(this.iconView.getLayoutParams());
        origParams.setMargins(0, (int) top, (int) end, 0);
        this.iconView.setLayoutParams(origParams);
        requestLayout();
    }

    public void setIconMarginsRes(@DimenRes int top, @DimenRes int end) {
        final LayoutParams origParams = new LayoutParams(this.iconView.getLayoutParams());
        // getDimension converts the resource to pixels for the current density.
        final int endSpace = (int) getResources().getDimension(end);
        final int topSpace = (int) getResources().getDimension(top);
        origParams.setMargins(0, topSpace, endSpace, 0);
        this.iconView.setLayoutParams(origParams);
        requestLayout();
    }

    public void showBadgeAsterisk() {
        // The char literal picks the setBadgeValue(char) overload, which shows the badge whatever
        // hideBadgeOnZero says.
        setBadgeValue('*');
    }

    public void setIconColorFilter(@ColorRes int iconColor, PorterDuff.Mode mode) {
        iconView.setColorFilter(ContextCompat.getColor(getContext(), iconColor), mode);
    }

    public Drawable getIconDrawable(){
        return iconView.getDrawable();
    }

    public ImageView getImageView(){
        return iconView;
    }

    /**
     * The text is set even when the badge is hidden. With the flag true, 0 leaves "0" in an
     * INVISIBLE badge, and a later setBadgeVisibility(true) would show it.
     */
    public void setBadgeValue(final int badgeValue) {
        if (this.hideBadgeOnZero && badgeValue == 0) {
            badgeText.setVisibility(View.INVISIBLE);
        } else {
            badgeText.setVisibility(View.VISIBLE);
        }
        this.badgeText.setText(String.valueOf(badgeValue));
    }

    public void setBadgeVisibility(final boolean show) {
        this.badgeText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setColorFilter(@ColorRes int iconColor) {
        iconView.setColorFilter(ContextCompat.getColor(getContext(), iconColor));
    }

    public void setHideBadgeOnZero(boolean hideBadgeOnZero) {
        this.hideBadgeOnZero = hideBadgeOnZero;
    }

    public void setIconBackground(Drawable iconBackground) {
        this.iconView.setBackground(iconBackground);
    }

    /**
     * A null array clears the image. The bitmap is wrapped with the app context's resources, not
     * this view's.
     */
    public void setIconBytes(byte[] data) {
        if (data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Drawable drawable = new BitmapDrawable(CTAppExtension.getAppContext().getResources(), bitmap);
            this.iconView.setImageDrawable(drawable);
        } else {
            this.iconView.setImageDrawable(null);
        }
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconView.setImageDrawable(iconDrawable);
    }

    public void setIconResource(int iconResource) {
        this.iconView.setImageResource(iconResource);
    }

    /**
     * The one dimension resource sets both width and height.
     */
    public void setIconSize(@DimenRes int iconSize) {
        final LayoutParams origParams = new LayoutParams(this.iconView.getLayoutParams());
        origParams.height = (int) this.getResources().getDimension(iconSize);
        origParams.width = (int) this.getResources().getDimension(iconSize);
        this.iconView.setLayoutParams(origParams);
        this.requestLayout();
    }

    /**
     * Clears both filters first, then applies the same MULTIPLY colour to the drawable and to the
     * view, so the tint is applied twice.
     */
    public void setNotSelectedColor(Context context) {
        iconView.getDrawable().clearColorFilter();
        iconView.clearColorFilter();
        iconView.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.iconsColorAvailableScreen), android.graphics.PorterDuff.Mode.MULTIPLY);
        iconView.setColorFilter(ContextCompat.getColor(context, R.color.iconsColorAvailableScreen), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Only the drawable gets the tint here; the view filter is cleared and not set again.
     */
    public void setSelectedColor(Context context) {
        iconView.getDrawable().clearColorFilter();
        iconView.clearColorFilter();
        iconView.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.dialpadSecureColor), android.graphics.PorterDuff.Mode.MULTIPLY);
    }



    public void setIconBackground(@ColorRes final int iconBackground) {
        final int iconBackgroundColor = ContextCompat.getColor(getContext(), iconBackground);
        iconView.setBackgroundColor(iconBackgroundColor);
    }

    /**
     * Always makes the badge visible, ignoring hideBadgeOnZero.
     */
    public void setBadgeValue(final char badgeValue) {
        this.badgeText.setVisibility(View.VISIBLE);
        this.badgeText.setText(String.valueOf(badgeValue));
    }
}
