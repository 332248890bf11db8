/*
 * Holds one organization entry with a list position, a default-selection flag, the member id tied
 * to it and three missed-item counters. Equality and hashing use only the organization name, the
 * default flag and the position. The member id and counters can therefore change without changing
 * how the object behaves in a set or as a map key.
 */
package app.chat.member.model;

public class Domain {

    /**
     * Marks a domain with no member id assigned. memberId starts at this value until setMemberId
     * runs.
     */
    public static final long NO_MEMBER_ID = -1;

    private String organizationName;
    private boolean defaultSelect;
    private int position;
    private long memberId = NO_MEMBER_ID;
    private int missedMessagesCounter = 0;
    private int missedCallsCounter = 0;
    private int missedVoiceMailsCounter = 0;

    public long getMemberId() {
        return memberId;
    }

    public int getMissedCallsCounter() {
        return missedCallsCounter;
    }

    public int getMissedMessagesCounter() {
        return missedMessagesCounter;
    }

    public int getMissedVoiceMailsCounter() {
        return missedVoiceMailsCounter;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getPosition() {
        return position;
    }

    public boolean isDefaultSelect() {
        return defaultSelect;
    }

    public void setDefaultSelect(boolean defaultSelect) {
        this.defaultSelect = defaultSelect;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setMissedCallsCounter(int missedCallsCounter) {
        this.missedCallsCounter = missedCallsCounter;
    }

    public void setMissedMessagesCounter(int missedMessagesCounter) {
        this.missedMessagesCounter = missedMessagesCounter;
    }

    public void setMissedVoiceMailsCounter(int missedVoiceMailsCounter) {
        this.missedVoiceMailsCounter = missedVoiceMailsCounter;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a plain Domain, even with the
        // same fields.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        Domain domain = (Domain) o;

        if ( defaultSelect != domain.defaultSelect ) {
            return false;
        }
        if ( position != domain.position ) {
            return false;
        }
        // Compares names null-safely: two null names are equal, and a null name against a non-null
        // one is not.
        return organizationName != null ? organizationName.equals( domain.organizationName ) : domain.organizationName == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal domains hash alike. For a null name,
        // default true and position 2, the result is 31 times 1 plus 2, which is 33.
        int result = organizationName != null ? organizationName.hashCode() : 0;
        result = 31 * result + (defaultSelect ? 1 : 0);
        result = 31 * result + position;
        return result;
    }

    @Override
    public String toString() {
        return "Domain{" + "organizationName='" + organizationName + '\'' + ", defaultSelect=" + defaultSelect + ", position=" + position + ", memberId=" + memberId + ", missedMessagesCounter=" + missedMessagesCounter + ", missedCallsCounter=" + missedCallsCounter + ", missedVoiceMailsCounter=" + missedVoiceMailsCounter + '}';
    }
}
