/*
 * Mutable holder for a download's percent, status code and optional URI.
 */
package ua.tallerex.dio.minipos.updateconfig.downloads

/**
 * All fields default, so DownloadableResult() starts at 0, 0 and null.
 */
data class DownloadableResult(var percent:Int = 0, var downloadStatus:Int = 0, var uri:String? = null)
