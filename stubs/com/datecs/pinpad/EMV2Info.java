/*
 * Stand-in for the Datecs pinpad library (com.datecs.pinpad), written from its callers in
 * ua.tallerex.dio.minipos. The pinpad device is not rebuilt (see Pinpad): the versions of the EMV
 * configurations and CA keys loaded into it.
 */
package com.datecs.pinpad;

public class EMV2Info {
    private final int contactConfigurationVersion;
    private final int contactCAPKVersion;
    private final int contactlessConfigurationVersion;
    private final int contactlessCAPKVersion;

    EMV2Info(int contactConfigurationVersion, int contactCAPKVersion, int contactlessConfigurationVersion,
             int contactlessCAPKVersion) {
        this.contactConfigurationVersion = contactConfigurationVersion;
        this.contactCAPKVersion = contactCAPKVersion;
        this.contactlessConfigurationVersion = contactlessConfigurationVersion;
        this.contactlessCAPKVersion = contactlessCAPKVersion;
    }

    public int getContactConfigurationVersion() {
        return contactConfigurationVersion;
    }

    public int getContactCAPKVersion() {
        return contactCAPKVersion;
    }

    public int getContactlessConfigurationVersion() {
        return contactlessConfigurationVersion;
    }

    public int getContactlessCAPKVersion() {
        return contactlessCAPKVersion;
    }
}
