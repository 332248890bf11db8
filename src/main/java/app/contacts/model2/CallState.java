/*
 * Lists the three states a call can be in, each tied to a string resource whose text getLabel
 * looks up in the given Context.
 */
package app.contacts.model2;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

/**
 * Describes the state of a call
 */

public enum CallState
{
    ON_CALL(R.string.onCall),
    CALLING(R.string.calling),
    ENDED(R.string.endedCall);
    
    private final int labelResId;
    
    CallState(final @StringRes int labelResId)
    {
        this.labelResId = labelResId;
    }

    public String getLabel(final Context context)
    {
        return context.getString(this.labelResId);
    }
}
