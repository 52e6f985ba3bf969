/*
 * Plain holder for the app and device details that ReportManager gathers and hands to the API
 * client with each report. Most fields are set once, when the details are first collected. The IP
 * address, network name, carrier and phone number are overwritten whenever the network details are
 * refreshed. String fields start as null and numbers as zero until set.
 */
package com.evdavan.sdk.report;

public final class DeviceInfo {
    private String versionName;
    private String imei;
    private String imsi;
    private String macAddress;
    private String androidId;
    private String model;
    private String osVersion;
    private String carrier;
    /**
     * Only resetNetworkType changes it, and only to 0.
     */
    private int networkType;
    /**
     * Width and height in pixels joined by "X", e.g. "1080X1920".
     */
    private String resolution;
    /**
     * Set once at the first collection from UserInfoUtil.getCurrentTime; network refreshes do not
     * update it.
     */
    private long timestamp;
    /**
     * Dotted IPv4 text on wifi, "no wifi" when wifi details are missing, or the cell address. On
     * other networks it keeps the value from an earlier refresh.
     */
    private String ipAddress;
    private String networkName;
    /**
     * Left unchanged when a refresh finds no number, so it may still hold an earlier value.
     */
    private String phoneNumber;

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final String getImei() {
        return imei;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final String getImsi() {
        return imsi;
    }

    public final void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public final String getAndroidId() {
        return androidId;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final String getModel() {
        return model;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final String getCarrier() {
        return carrier;
    }

    public final void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public final int getNetworkType() {
        return networkType;
    }

    public final void resetNetworkType() {
        this.networkType = 0;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final String getResolution() {
        return resolution;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public final String getIpAddress() {
        return ipAddress;
    }

    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public final String getNetworkName() {
        return networkName;
    }

    public final void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
