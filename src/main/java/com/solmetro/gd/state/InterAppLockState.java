/*
 * Mutable UI state of type UI_UPDATE_INTERAPP_LOCK holding source and target app names, a lock
 * message, a lock token and an integer lock type, filled through setters after package-private
 * construction.
 */
package com.solmetro.gd.state;

public class InterAppLockState extends UiState {

    private String sourceApp, targetApp, lockMessage, lockToken;
    private int lockType;

    /**
     * String fields start as empty strings, so getters return non-null values until a setter
     * stores null; lockType keeps the int default of 0.
     */
    InterAppLockState() {
        super(UiStateType.UI_UPDATE_INTERAPP_LOCK);
        this.sourceApp = "";
        this.targetApp = "";
        this.lockMessage = "";
        this.lockToken = "";
    }

    public String getSourceApp() {
        return sourceApp;
    }
    public void setLockToken(String lockToken) {
        this.lockToken = lockToken;
    }

    public String getLockMessage() {
        return lockMessage;
    }
    public void setSourceApp(String sourceApp) {
        this.sourceApp = sourceApp;
    }

    public int getLockType() {
        return lockType;
    }


    public void setLockMessage(String lockMessage) {
        this.lockMessage = lockMessage;
    }

    public String getTargetApp() {
        return targetApp;
    }
    public void setTargetApp(String targetApp) {
        this.targetApp = targetApp;
    }

    public String getLockToken() {
        return lockToken;
    }
    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

}
