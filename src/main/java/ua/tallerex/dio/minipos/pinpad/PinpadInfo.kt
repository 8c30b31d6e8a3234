/*
 * Mutable holder for one pinpad's reported state (version strings, battery readings, names, serial
 * number and contact or contactless key and configuration version counters), starting from
 * placeholder defaults until callers assign values.
 */
package ua.tallerex.dio.minipos.pinpad

class PinpadInfo {
    var isProduction = false
    var applicationVersion = "0"
    var firmwareVersion = "0"
    var mposVersion = ""

    var isLowBattery = false
    var voltage = 0
    var capacity = 0

    /**
     * These two names stay null until assigned, unlike the other strings, which start as "0" or
     * empty.
     */
    var applicationName: String? = null
    var firmwareName: String? = null
    var deviceSerialNumber = ""
    var contactCAPKVersion = 0
    var contactConfigurationVersion = 0
    var contactlessCAPKVersion = 0
    var contactlessConfigurationVersion = 0
}
