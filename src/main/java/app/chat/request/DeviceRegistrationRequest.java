/*
 * Carries the device, network, SIM, build and app details sent when a device is registered, all
 * filled through setters and read back through getters. toJson collects most of these fields into
 * a DeviceDetails object, takes the base request's JSON, and adds DeviceId and DeviceDetails to
 * it. setAction names the action RegisterDevice. equals and hashCode cover every instance field
 * together with the base class's result, so a request equals only another of exactly this class
 * with matching values.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationRequest extends BaseRequest {

    /**
     * Eight states in declaration order, so the ordinals run from Pending at 0 to DeployRequested
     * at 7. The status field itself is a String, not this enum.
     */
    public enum DeviceStatus {
        Pending,
        Active,
        Disabled,
        Suspended,
        Terminated,
        Blacklisted,
        WipeRequested,
        DeployRequested
    }

    private static final String TAG = DeviceRegistrationRequest.class.getSimpleName();
    /**
     * Written as given under Status, and null unless setStatus is called.
     */
    private String status;
    /**
     * organizationId, countryId and appType are ints, so an unset one is written as 0; unset
     * booleans are written as false.
     */
    private int organizationId;
    private String deviceType;
    private String locationAreaCode;
    /**
     * The only detail field passed through the base putStringOrEmpty helper with the mask flag;
     * all the others are put directly.
     */
    private String sim;
    private String deviceName;
    private boolean isPushEnabled;
    private String networkCountryCode;
    private String networkOperatorCode;
    private String networkOperatorName;
    private int countryId;
    private String carrierName;
    private String subscriberId;
    private String networkType;
    private String dataActivity;
    private String connectionState;
    private String simState;
    private boolean isVoiceEnabled;
    private String buildVersion;
    private String brand;
    private String manufacturer;
    private String handsetModel;
    private String imei;
    private String os;
    private String osVersion;
    private String serialNumber;
    private String appId;
    private String appVersion;
    private String appName;
    private int appType;
    private String goodTechnologyVersion;
    private String goodSdkVersion;

    private String deviceInfoExtra;

    public String getCarrierName() {
        return carrierName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getConnectionState() {
        return connectionState;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }


    public int getCountryId() {
        return countryId;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getDataActivity() {
        return dataActivity;
    }

    public void setSimState(String simState) {
        this.simState = simState;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getGoodSdkVersion() {
        return goodSdkVersion;
    }

    public void setDeviceInfoExtra(String deviceInfoExtra) {
        this.deviceInfoExtra = deviceInfoExtra;
    }

    public String getGoodTechnologyVersion() {
        return goodTechnologyVersion;
    }

    public String getHandsetModel() {
        return handsetModel;
    }

    public String getImei() {
        return imei;
    }

    public String getLocationAreaCode() {
        return locationAreaCode;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getNetworkCountryCode() {
        return networkCountryCode;
    }

    public String getNetworkOperatorCode() {
        return networkOperatorCode;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSim() {
        return sim;
    }

    public String getSimState() {
        return simState;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getDeviceInfoExtra() {
        return deviceInfoExtra;
    }

    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    public boolean isPushEnabled() {
        return isPushEnabled;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    @Override
    public long getDeviceId() {
        return deviceId;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setDataActivity(String dataActivity) {
        this.dataActivity = dataActivity;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setGoodSdkVersion(String goodSdkVersion) {
        this.goodSdkVersion = goodSdkVersion;
    }

    public void setGoodTechnologyVersion(String goodTechnologyVersion) {
        this.goodTechnologyVersion = goodTechnologyVersion;
    }

    public void setHandsetModel(String handsetModel) {
        this.handsetModel = handsetModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison keeps subclasses from equalling this type. Primitives are
        // compared first, then strings with Objects.equals, so two nulls match.
        if (o == null || DeviceRegistrationRequest.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DeviceRegistrationRequest that = (DeviceRegistrationRequest) o;
        return organizationId == that.organizationId &&
                isPushEnabled == that.isPushEnabled &&
                countryId == that.countryId &&
                isVoiceEnabled == that.isVoiceEnabled &&
                appType == that.appType &&
                Objects.equals(status, that.status) &&
                Objects.equals(deviceType, that.deviceType) &&
                Objects.equals(locationAreaCode, that.locationAreaCode) &&
                Objects.equals(sim, that.sim) &&
                Objects.equals(deviceName, that.deviceName) &&
                Objects.equals(networkCountryCode, that.networkCountryCode) &&
                Objects.equals(networkOperatorCode, that.networkOperatorCode) &&
                Objects.equals(networkOperatorName, that.networkOperatorName) &&
                Objects.equals(carrierName, that.carrierName) &&
                Objects.equals(subscriberId, that.subscriberId) &&
                Objects.equals(networkType, that.networkType) &&
                Objects.equals(dataActivity, that.dataActivity) &&
                Objects.equals(connectionState, that.connectionState) &&
                Objects.equals(simState, that.simState) &&
                Objects.equals(buildVersion, that.buildVersion) &&
                Objects.equals(brand, that.brand) &&
                Objects.equals(manufacturer, that.manufacturer) &&
                Objects.equals(handsetModel, that.handsetModel) &&
                Objects.equals(imei, that.imei) &&
                Objects.equals(os, that.os) &&
                Objects.equals(osVersion, that.osVersion) &&
                Objects.equals(serialNumber, that.serialNumber) &&
                Objects.equals(appId, that.appId) &&
                Objects.equals(appVersion, that.appVersion) &&
                Objects.equals(appName, that.appName) &&
                Objects.equals(goodTechnologyVersion, that.goodTechnologyVersion) &&
                Objects.equals(goodSdkVersion, that.goodSdkVersion) &&
                Objects.equals(deviceInfoExtra, that.deviceInfoExtra);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal requests get equal hash codes.
        return Objects.hash(super.hashCode(), status, organizationId, deviceType, locationAreaCode, sim, deviceName,
                isPushEnabled, networkCountryCode, networkOperatorCode, networkOperatorName, countryId, carrierName,
                subscriberId, networkType, dataActivity, connectionState, simState, isVoiceEnabled, buildVersion,
                brand, manufacturer, handsetModel, imei, os, osVersion, serialNumber, appId, appVersion, appName,
                appType, goodTechnologyVersion, goodSdkVersion, deviceInfoExtra);
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    @Override
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        isVoiceEnabled = voiceEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        isPushEnabled = pushEnabled;
    }

    @Override
    public void setAction(String actionPrefix) {
        // The action name is the caller's prefix followed by RegisterDevice.
        this.action = actionPrefix + "RegisterDevice";
    }

    public void setLocationAreaCode(String locationAreaCode) {
        this.locationAreaCode = locationAreaCode;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setNetworkCountryCode(String networkCountryCode) {
        this.networkCountryCode = networkCountryCode;
    }

    public void setNetworkOperatorCode(String networkOperatorCode) {
        this.networkOperatorCode = networkOperatorCode;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    @Override
    @Nullable
    public JSONObject toJson(boolean mask) {
        // The detail object is filled before the base JSON is fetched. A JSONException in either
        // part stops the method; it is logged, and the result is null.
        JSONObject deviceDetails = new JSONObject();
        try {

            // In org.json, putting a null value removes the key, so unset string fields are left
            // out of DeviceDetails rather than sent as null.
            deviceDetails.put("Status", getStatus());
            deviceDetails.put("OrganizationId", getOrganizationId());
            deviceDetails.put("DeviceType", getDeviceType());
            deviceDetails.put("LocationAreaCode", getLocationAreaCode());
            putStringOrEmpty("Sim", getSim(), deviceDetails, mask);
            deviceDetails.put("DeviceName", getDeviceName());
            deviceDetails.put("IsEnablePushNotifications", isPushEnabled());
            deviceDetails.put("NetworkCountryCode", getNetworkCountryCode());
            deviceDetails.put("NetworkOperatorCode", getNetworkOperatorCode());
            deviceDetails.put("NetworkOperatorName", getNetworkOperatorName());
            deviceDetails.put("CountryId", getCountryId());
            deviceDetails.put("CarrierName", getCarrierName());
            deviceDetails.put("SubscriberId", getSubscriberId());
            deviceDetails.put("NetworkType", getNetworkType());
            deviceDetails.put("DataActivity", getDataActivity());
            deviceDetails.put("ConnectionState", getConnectionState());
            deviceDetails.put("SimState", getSimState());
            deviceDetails.put("IsEnableVoice", isVoiceEnabled());
            deviceDetails.put("BuildVersion", getBuildVersion());
            deviceDetails.put("Brand", getBrand());
            deviceDetails.put("Manufacturer", getManufacturer());
            deviceDetails.put("HandsetModel", getHandsetModel());
            deviceDetails.put("IMEI", getImei());
            deviceDetails.put("OS", getOs());
            deviceDetails.put("OsVersion", getOsVersion());
            // serialNumber has no getter, so it is read from the field. appId and appType are also
            // read from their fields, although getters exist for them.
            deviceDetails.put("SerialNumber", serialNumber);
            deviceDetails.put("AppId", appId);
            deviceDetails.put("AppVersion", getAppVersion());
            deviceDetails.put("AppName", getAppName());
            deviceDetails.put("AppType", appType);
            deviceDetails.put("GoodTechnologyVersion", getGoodTechnologyVersion());
            deviceDetails.put("GoodSdkVersion", getGoodSdkVersion());

            // Only JSONException is caught. An exception of any other type from super.toJson, or
            // the failure of the next line when it returns null, reaches the caller instead of
            // producing null.
            JSONObject jsonObject = super.toJson(mask);
            jsonObject.put("DeviceId", deviceId);
            jsonObject.put("DeviceDetails", deviceDetails);
            return jsonObject;
        } catch (JSONException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "Exception in toJson", e);
        }
        return null;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;

    }

    public int getAppType() {
        return appType;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
