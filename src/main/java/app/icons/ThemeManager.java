package app.icons;

import androidx.annotation.DrawableRes;

import com.dravenex.sl2_bb.R;

/**
 * The theme picked on the themes screen and the theme's icons that the contact lists draw.
 */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    private int theme;

    /** Lock drawn next to a secure contact. */
    @DrawableRes
    public final int lockIconRes = R.drawable.lock_icon_blue;
    @DrawableRes
    public final int secureLockIcon = R.drawable.lock_icon_blue;

    public static ThemeManager getInstance() {
        return instance;
    }

    public static ThemeManager getCurrentTheme() {
        return instance;
    }

    public static void setTheme(int theme) {
        instance.theme = theme;
    }
}
