/*
 * Holds the common fields of a push notification, the raw Bundle among them, and turns them into
 * JSON through the JsonConvertible interface. Instances are built either from all ten values or by
 * copying another payload, which is how FileMessagePayload wraps a generic one. Each of the ten
 * fields can be replaced through a setter.
 */
package app.notification.payload;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class NotificationPayload implements JsonConvertible {

    private String notificationValue;
    private String actionModuleType;
    private String actionType;
    private String domainId;
    private String memberId;
    /**
     * Stored and copied with the payload but not written by toJson, like label.
     */
    private Bundle bundle;
    private String label;
    private String organizationId;

    private String relatedEntityId;
    private String relatedMemberId;

    /**
     * Stores each argument as given; none is checked for null.
     */
    public NotificationPayload(String notificationValue, String actionModuleType, String actionType, Bundle bundle, String label, String domainId, String memberId, String organizationId, String relatedEntityId, String relatedMemberId) {
        this.notificationValue = notificationValue;
        this.actionModuleType = actionModuleType;
        this.actionType = actionType;
        this.bundle = bundle;
        this.label = label;
        this.domainId = domainId;
        this.memberId = memberId;

        this.organizationId = organizationId;
        this.relatedEntityId = relatedEntityId;
        this.relatedMemberId = relatedMemberId;
    }

    public void setNotificationValue(String notificationValue) {
        this.notificationValue = notificationValue;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setRelatedEntityId(String relatedEntityId) {
        this.relatedEntityId = relatedEntityId;
    }

    public void setRelatedMemberId(String relatedMemberId) {
        this.relatedMemberId = relatedMemberId;
    }

    public String getActionModuleType() {
        return actionModuleType;
    }

    /**
     * Writes the string fields under their own names through the inherited putValue helper. Any
     * exception on the way goes to logError, and the method returns null rather than a partly
     * filled object, hence the Nullable mark.
     */
    @Nullable
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            putValue("notificationValue", notificationValue, json);
            putValue("actionModuleType", actionModuleType, json);
            putValue("actionModuleType", actionModuleType, json);
            putValue("actionType", actionType, json);
            putValue("actionModuleType", actionModuleType, json);
            putValue("domainId", domainId, json);
            putValue("organizationId", organizationId, json);
            putValue("memberId", memberId, json);
            putValue("relatedEntityId", relatedEntityId, json);
            putValue("relatedMemberId", relatedMemberId, json);
        } catch (Exception e) {
            logError(e);
            return null;
        }

        return json;
    }

    public String getActionType() {
        return actionType;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getMemberId() {
        return memberId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getLabel() {
        return label;
    }

    public String getNotificationValue() {
        return notificationValue;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * May return null, since neither the constructors nor the setter reject it.
     */
    @Nullable
    public String getRelatedEntityId() {
        return relatedEntityId;
    }

    @Nullable
    public String getRelatedMemberId() {
        return relatedMemberId;
    }

    public void setActionModuleType(String actionModuleType) {
        this.actionModuleType = actionModuleType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Shallow copy through the getters: the same Bundle object ends up shared with the source
     * payload, so changes to its entries show in both; the strings are immutable, so sharing them
     * has no effect.
     */
    public NotificationPayload(NotificationPayload notificationPayload) {
        this.notificationValue = notificationPayload.getNotificationValue();
        this.actionModuleType = notificationPayload.getActionModuleType();
        this.actionType = notificationPayload.getActionType();
        this.bundle = notificationPayload.getBundle();
        this.label = notificationPayload.getLabel();
        this.domainId = notificationPayload.getDomainId();
        this.memberId = notificationPayload.getMemberId();

        this.organizationId = notificationPayload.getOrganizationId();
        this.relatedEntityId = notificationPayload.getRelatedEntityId();
        this.relatedMemberId = notificationPayload.getRelatedMemberId();
    }
}
