/*
 * Log categories stored by position, with helpers to pick a label resource and to read a stored
 * index back.
 */
package app.contacts.model2;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

public enum LogSection {
    General,
    Message,
    Network,
    Sync,
    Voice;

    /**
     * Null gets the all-sections label, the same one the default branch returns.
     */
    public static @StringRes
    int getLabelRes(@Nullable final LogSection section) {
        if (section == null) {
            return R.string.logsSectionAll;
        }
        switch (section) {
            case General:
                return R.string.logsSectionGeneral;
            case Message:
                return R.string.logsSectionMessage;
            case Network:
                return R.string.logsSectionNetwork;
            case Sync:
                return R.string.logsSectionSync;
            case Voice:
                return R.string.logsSectionVoice;
            default:
                return R.string.logsSectionAll;
        }
    }

    @Nullable
    public static LogSection fromIndex(final int idx) {
        final LogSection[] values = LogSection.values();
        return (idx >= 0 && idx < values.length) ? values[idx] : null;
    }
}
