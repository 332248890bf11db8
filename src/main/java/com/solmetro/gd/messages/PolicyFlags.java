/*
 * Immutable pair of booleans: the first flag comes from the autofillStatus argument and the second
 * from inboxStatus, so argument order decides which getter returns which.
 */
package com.solmetro.gd.messages;

public class PolicyFlags
{
    public PolicyFlags(boolean autofillStatus, boolean inboxStatus)
    {
        secondFlag = inboxStatus;
        firstFlag = autofillStatus;
    }

    private boolean secondFlag;
    private boolean firstFlag;
    
    public boolean getFirstFlag()
    {
    	return firstFlag;
    }
    public boolean getSecondFlag()
    {
    	return secondFlag;
    }

}
