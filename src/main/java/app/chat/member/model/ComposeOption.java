/*
 * Describes one compose option: label, icon, priority, enabled flag and type, ordered by priority
 * through compareTo. Instances come from builder(), whose inner Builder writes straight into the
 * enclosing ComposeOption. build therefore returns that same object rather than a copy, and any
 * later with call on that builder still changes it.
 */
package app.chat.member.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class ComposeOption implements Comparable<ComposeOption> {
    private String label;
    private int iconRes;
    /**
     * Boxed and null until withPriority or setPriority runs. compareTo and getPriority unbox it,
     * so both need a priority set first.
     */
    private Integer priority;
    private boolean enabled;
    private OptionType type;

    private ComposeOption() {
    }

    public static Builder builder() {
        return new ComposeOption().new Builder();
    }

    public enum OptionType {
        NEW_GROUP,
        BROADCAST_LIST,
        CONTACT_GROUPS,
        SCHEDULED_MESSAGE,
        DISPATCH_MESSAGE,
        GROUP_MESSAGE,
        WRITE_MESSAGE,
        VOICE_MAIL,
        RECENT_CALL,
        CALL_CONTACT_LIST,
        CONTACT_MANUALLY,
        CONTACT_FROM_SERVER,
        CONTACT_FROM_DEVICE
    }

    /**
     * Inner, non-static class bound to the ComposeOption created in builder(). Its constructor
     * sets enabled to false, so an option stays disabled unless withEnabled(true) is called.
     */
    public class Builder {
        private Builder() {
            enabled = false;
        }

        public Builder withType(OptionType type) {
            ComposeOption.this.type = type;
            return this;
        }

        public Builder withLabel(String label) {
            ComposeOption.this.label = label;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            ComposeOption.this.enabled = enabled;
            return this;
        }

        public Builder withIconRes(@DrawableRes int iconRes) {
            ComposeOption.this.iconRes = iconRes;
            return this;
        }

        public Builder withPriority(int priority) {
            ComposeOption.this.priority = priority;
            return this;
        }

        public ComposeOption build() {
            return ComposeOption.this;
        }
    }

    @Override
    public int compareTo(@NonNull ComposeOption composeOption) {
        return priority.compareTo(composeOption.getPriority());
    }

    public OptionType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setType(OptionType type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
