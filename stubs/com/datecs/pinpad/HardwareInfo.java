/*
 * Stand-in for the Datecs pinpad library (com.datecs.pinpad), written from its callers in
 * ua.tallerex.dio.minipos. The pinpad device is not rebuilt (see Pinpad): its battery state.
 */
package com.datecs.pinpad;

public class HardwareInfo {
    private final int voltage;
    private final int capacity;

    HardwareInfo(int voltage, int capacity) {
        this.voltage = voltage;
        this.capacity = capacity;
    }

    /** Battery voltage in millivolts. */
    public int getVoltage() {
        return voltage;
    }

    /** Battery charge in percent. */
    public int getCapacity() {
        return capacity;
    }

    public boolean isLowBattery() {
        return capacity < 10;
    }
}
