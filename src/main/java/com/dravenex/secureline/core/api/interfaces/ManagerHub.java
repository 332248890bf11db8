/*
 * Single access point that hands out the other API singletons. It keeps no state besides its own
 * instance, and each getter just calls the target class's getInstance. Going through the hub and
 * calling getInstance directly are therefore interchangeable.
 */
package com.dravenex.secureline.core.api.interfaces;

public class ManagerHub {
    public static ManagerHub INSTANCE = null;
    private static final String TAG = "k";

    public static ManagerHub getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new ManagerHub();
        }
        return INSTANCE;
    }

    /**
     * Getter names do not follow the returned types. For example, getAuthManager returns
     * EventReporter.
     */
    public EventReporter getAuthManager() {
        return EventReporter.getInstance();
    }

    public ServiceEventReporter getSessionManager() {
        return ServiceEventReporter.getInstance();
    }

    public ExtendedEventReporter getDeviceManager() {
        return ExtendedEventReporter.getInstance();
    }
    
     public DataApi getDataManager() {
        return DataApi.getInstance();
    }

    public MessageApi getMessageManager() {
        return MessageApi.getInstance();
    }

    public FeedbackApi getFeedbackManager() {
        return FeedbackApi.getInstance();
    }

    public PolicyApi getPolicyManager() {
        return PolicyApi.getInstance();
    }

    /**
     * ConversationApi covers profile and presence requests; messages go through getPolicyManager
     * and groups through getMessageManager.
     */
    public ConversationApi getConversationManager() {
        return ConversationApi.getInstance();
    }

    public EventReporter2 getLogManager() {
        return EventReporter2.getInstance();
    }

    public VoiceFacade getVoiceFacade() {
        return VoiceFacade.getInstance();
    }
}
