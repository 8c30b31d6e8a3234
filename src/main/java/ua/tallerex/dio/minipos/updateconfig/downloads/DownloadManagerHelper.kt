package ua.tallerex.dio.minipos.updateconfig.downloads

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Starts downloads with the system DownloadManager and follows them.
 */
object DownloadManagerHelper {

    private const val TAG = "DownloadManagerHelper"
    private const val POLL_MILLIS = 500L

    /**
     * Status, percent and local file URI of a download; an unknown id gives an empty result.
     */
    fun getDownloadResult(downloadManager: DownloadManager, downloadId: Long): DownloadableResult {
        val result = DownloadableResult()
        downloadManager.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
            if (cursor.moveToFirst()) {
                result.downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                result.percent = when {
                    result.downloadStatus == DownloadManager.STATUS_SUCCESSFUL -> 100
                    total > 0 -> (done * 100 / total).toInt()
                    else -> 0
                }
                result.uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
            }
        }
        return result
    }

    fun isDownloadProgress(item: DownloadableItem): Boolean {
        return item.downloadingStatus == DownloadManager.STATUS_PENDING ||
                item.downloadingStatus == DownloadManager.STATUS_RUNNING ||
                item.downloadingStatus == DownloadManager.STATUS_PAUSED
    }

    /**
     * Follows the download until it succeeds or fails, sending the item to the channel each time
     * its status or percent changes.
     */
    fun queryDownloadPercents(downloadManager: DownloadManager, item: DownloadableItem, channel: BroadcastChannel<DownloadableItem>) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            while (!channel.isClosedForSend) {
                val result = getDownloadResult(downloadManager, item.downloadId)
                // 0: the manager has nothing to tell about this id (yet)
                if (result.downloadStatus != 0 &&
                        (result.downloadStatus != item.downloadingStatus || result.percent != item.itemDownloadPercent)) {
                    item.downloadingStatus = result.downloadStatus
                    item.itemDownloadPercent = result.percent
                    channel.send(item)
                }
                if (result.downloadStatus == DownloadManager.STATUS_SUCCESSFUL || result.downloadStatus == DownloadManager.STATUS_FAILED) {
                    return@launch
                }
                delay(POLL_MILLIS)
            }
        }
    }

    /**
     * Queues the item's file to its target URI; -1 when the download could not be queued.
     */
    fun enqueueDownload(context: Context, downloadManager: DownloadManager, item: DownloadableItem): Long {
        return try {
            // DownloadManager does not overwrite: an old file of the same name goes first.
            item.itemTargetUri.path?.let { File(it).delete() }
            val request = DownloadManager.Request(Uri.parse(item.itemDownloadUrl))
                    .setTitle(item.itemTitle)
                    .setDescription(item.itemDescription)
                    .setDestinationUri(item.itemTargetUri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            downloadManager.enqueue(request)
        } catch (e: Exception) {
            Log.d(TAG, "enqueueDownload error: ${e.message}")
            -1L
        }
    }
}
