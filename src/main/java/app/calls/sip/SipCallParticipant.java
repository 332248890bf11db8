/*
 * Parses a participant string whose fields are separated by "--" into public fields, and renders
 * the result for logging. parseFrom takes the full form (type 1) for more than two fields and the
 * summary form (type 2) for exactly two; the first field is never read. describe can mask the name
 * and mbn, and toString calls it unmasked.
 */
package app.calls.sip;

import androidx.annotation.NonNull;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

public class SipCallParticipant {
    private static final String LOG_TAG = "i";
    /**
     * Stays -1 until parseFrom accepts a string; isFullType and isSummaryType compare against it.
     */
    public int type = -1;
    public long domainId = 0;
    public long orgId = 0;
    public long memberId = 0;
    public String guid = "";
    public String fullName = "";
    public String firstName = "";
    public String lastName = "";
    public String mbn = "";
    public int mbnType = 0;
    public int mbnRouteType = 0;
    public String mbnExtra = "0";

    public boolean isFullType() {
        return this.type == 1;
    }

    public boolean isSummaryType() {
        return this.type == 2;
    }

    public void parseFrom(String participantString) {
        if(participantString == null || participantString.isEmpty()) return;

        // split drops trailing empty fields, so "x--" yields one part and is ignored.
        String[] parts = participantString.split("--");
        if(parts.length > 2) {
            // Strings with 3 to 5 parts change nothing. type is set before the numeric parses, so
            // a non-numeric id throws NumberFormatException with type already 1.
            if(parts.length < 6) return;
            this.type = 1;
            this.domainId = Long.valueOf(parts[1]);
            this.orgId = Long.valueOf(parts[2]);
            this.memberId = Long.valueOf(parts[3]);
            this.guid = parts[4];
            this.fullName = parts[5];
            // For "x--5--7--9--g1--Ann(space)Lee" this gives domainId 5, orgId 7, memberId 9, guid
            // "g1" and fullName "Ann Lee".
            this.fullName = this.fullName.replaceAll("\\(space\\)", " ");

            String[] names = this.fullName.split(" ");
            if(names.length > 0) {
                this.firstName = names[0];
            }
            // lastName takes the second word when the name has two or more words, so "Ann Lee"
            // sets it to "Lee".
            if(names.length > 1) {
                this.lastName = names[1];
            }

            // The mbn fields are read only when there are ten or more parts.
            if(parts.length > 9) {
                this.mbn = parts[6];
                this.mbnType = Integer.parseInt(parts[7]);
                this.mbnRouteType = Integer.parseInt(parts[8]);
                this.mbnExtra = parts[9];
            }

        } else {
            // For "x--g1", the guid, firstName and fullName all become "g1".
            if(parts.length < 2) return;
            this.type = 2;
            this.guid = parts[1];
            this.firstName = this.fullName = this.guid;
            this.lastName = "";
        }
    }

    /**
     * mbnExtra is left out of the output. Masking passes fullName through ellipsizeWith and mbn
     * through maskAllButLastFour.
     */
    public @NonNull String describe(boolean mask) {
        return "SipCallParticipant{" + "type='" + type + '\'' + ", domainId=" + domainId + ", orgId=" + orgId + ", memberId=" + memberId + ", guid='" + guid + '\'' + ", fullName='" +
                (mask ? TextFormatUtils.ellipsizeWith(fullName, "...") : fullName) + '\'' + ", mbn='" + (mask ? TextFormatUtils.maskAllButLastFour(mbn) : mbn) + '\'' + ", mbnType=" + mbnType + ", mbnRouteType=" + mbnRouteType + '}';
    }

    @Override
    public @NonNull String toString() {
        return describe(false);
    }
}
