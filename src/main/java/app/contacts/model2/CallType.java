package app.contacts.model2;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

/**
 * Describes the type of a call.
 */
public enum CallType
{
    /**
     * Outgoing calls
     */
    OUTGOING_CALL(R.string.outgoingCall),

    /**
     * Incoming calls
     */
    INCOMING_CALL(R.string.incomingCall),

    /**
     * Missed incoming calls
     */
    MISSED_CALL(R.string.missedCall),

    /**
     * Rejected incoming calls
     */
    REJECTED_CALL(R.string.rejectedCall),

    /**
     * Video calls outgoing
     */
    VIDEO_CALL_OUTGOING(R.string.videoCall),

    /**
     * Video calls incoming
     */
    VIDEO_CALL_INCOMING(R.string.videoCall),

    /**
     * Conference calls
     */
    CONFERENCE_CALL(R.string.conferenceCall),

    /**
     * Audio Conference calls
     */
    AUDIO_CONFERENCE_CALL(R.string.audioConferenceCall);

    /**
     * Declaration order is persisted, because CallRecord reads the stored TYPE as an ordinal. Both
     * video types share one label, so the label alone does not show direction.
     */
    private final @StringRes int labelResId;

    CallType(final @StringRes int labelResId)
    {
        this.labelResId = labelResId;
    }

    public String getLabel(final Context context)
    {
        return context.getString(this.labelResId);
    }
}
