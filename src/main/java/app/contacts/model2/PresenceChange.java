/*
 * Lists participant presence changes in a chat, each tied to a string resource that getLabel
 * resolves through the given Context.
 */
package app.contacts.model2;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

public enum PresenceChange {

    ADDED(R.string.presenceAddedToChat),
    LEFT(R.string.presenceLeftChat);

    private final int labelResId;

    PresenceChange(@StringRes int labelResId) {
        this.labelResId = labelResId;
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }

}
