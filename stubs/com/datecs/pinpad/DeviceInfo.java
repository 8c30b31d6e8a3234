/*
 * Stand-in for the Datecs pinpad library (com.datecs.pinpad), written from its callers in
 * ua.tallerex.dio.minipos. The pinpad device is not rebuilt (see Pinpad): its identification.
 */
package com.datecs.pinpad;

public class DeviceInfo {
    private final String deviceSerialNumber;
    private final String firmwareName;
    private final String firmwareVersion;
    private final String applicationName;
    private final String applicationVersion;
    private final String loaderName;
    private final String loaderVersion;
    private final String pkaaVersion;

    DeviceInfo(String deviceSerialNumber, String firmwareName, String firmwareVersion, String applicationName,
               String applicationVersion, String loaderName, String loaderVersion, String pkaaVersion) {
        this.deviceSerialNumber = deviceSerialNumber;
        this.firmwareName = firmwareName;
        this.firmwareVersion = firmwareVersion;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.loaderName = loaderName;
        this.loaderVersion = loaderVersion;
        this.pkaaVersion = pkaaVersion;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getLoaderName() {
        return loaderName;
    }

    public String getLoaderVersion() {
        return loaderVersion;
    }

    public String getPkaaVersion() {
        return pkaaVersion;
    }
}
