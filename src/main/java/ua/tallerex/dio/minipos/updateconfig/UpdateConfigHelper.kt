/*
 * Keeps a database row for each of six pinpad components, holding the version reported by the
 * pinpad next to a remote version and link taken from a server list, and drives those links
 * through the Android DownloadManager. setUpdatesVersion fills the rows. downloadUpdates then
 * starts or re-attaches to one row's download per call and reposts itself on the main looper while
 * the DAO still reports pending rows. Progress items pass through a broadcast channel to a
 * coroutine collector, which writes each item's id and status back to the row and reports percent
 * and overall success to the listener on the main thread. cancel drops queued reposts and cancels
 * the channel, and the next downloadUpdates builds a new channel and collector.
 */
package ua.tallerex.dio.minipos.updateconfig

import android.app.DownloadManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URI
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect

import ua.tallerex.dio.minipos.R
import ua.tallerex.dio.minipos.db.MiniPosDatabase
import ua.tallerex.dio.minipos.db.UpdateVersion
import ua.tallerex.dio.minipos.models.Version
import ua.tallerex.dio.minipos.pinpad.PinpadInfo
import ua.tallerex.dio.minipos.updateconfig.downloads.DownloadManagerHelper
import ua.tallerex.dio.minipos.updateconfig.downloads.DownloadableItem

/**
 * The listener is optional and its callbacks run on the main thread. A non-empty localDownloadUrl
 * is written into download links before they are enqueued. An expiredDownloadTimeMinutes of 0
 * selects a one hour file lifetime.
 */
class UpdateConfigHelper(
        private val context: Context,
        private val localDownloadUrl: String?,
        private val expiredDownloadTimeMinutes: Long,
        private val updateConfigDownloadListener: UpdateConfigDownloadListener?) {

    /**
     * Every use below asserts this with !!, so a null database makes each public method throw
     * rather than return a default.
     */
    private val db: MiniPosDatabase? = MiniPosDatabase.getDatabase(context)

    private val downloadManager: DownloadManager

    /**
     * This initializer runs before the init block, so the channel already exists when
     * observeDownloadPercent launches the collector that subscribes to it.
     */
    private var percentBroadcastChannel: BroadcastChannel<DownloadableItem> = createPercentBroadcastChannel()

    init {
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        observeDownloadPercent()
    }

    /**
     * Progress is a percent, and the successful branch sends exactly 100. Success is reported only
     * after all downloads count as completed and their files are still present and unexpired.
     */
    interface UpdateConfigDownloadListener {

        fun onDownloadProgressUpdate(progress: Int)
        fun onDownloadUpdatesSuccess()
    }

    private var scopeDownload: CoroutineScope? = null

    private val downloadHandler = Handler(Looper.getMainLooper())

    /**
     * A cancelled channel cannot be reopened, so recovery after cancel() always goes through a
     * fresh instance made here.
     */
    private fun createPercentBroadcastChannel(): BroadcastChannel<DownloadableItem> {
        return BroadcastChannel(1)
    }

    /**
     * Upserts one row for each of six config ids. The local version always comes from the pinpad.
     * The remote version and link come from the list entry with the same key. A new row gets empty
     * strings when no entry matches, with download id and status 0. An existing row keeps its old
     * remote version and link when the list has no matching entry, for example when the list is
     * null.
     */
    fun setUpdatesVersion(pinpadInfo: PinpadInfo, updatesVersion: List<Version>?) {
        var updateVersion = db!!.updateVersionDao()!!.getUpdateVersion("applicationVersion")
        val applicationVersion = pinpadInfo.applicationVersion
        if (updateVersion == null) {
            val version = getVersionById("applicationVersion", updatesVersion)
            createUpdateVersion("applicationVersion", applicationVersion, version?.version ?: "", version?.href ?: "", 0, 0)
        } else {
            updateVersion.version = applicationVersion
            val version = getVersionById("applicationVersion", updatesVersion)
            if (version != null) {
                // TextUtils.isEmpty treats null and "" alike, so a null field from the server is
                // stored as "".
                updateVersion.remoteVersion = if (!TextUtils.isEmpty(version.version)) version.version else ""
                updateVersion.downloadUrl = if (!TextUtils.isEmpty(version.href)) version.href else ""
            }
            db.updateVersionDao()!!.update(updateVersion)
        }

        updateVersion = db.updateVersionDao()!!.getUpdateVersion("firmwareVersion")
        val firmwareVersion = pinpadInfo.firmwareVersion
        if (updateVersion == null) {
            val version = getVersionById("firmwareVersion", updatesVersion)
            createUpdateVersion("firmwareVersion", firmwareVersion, version?.version ?: "", version?.href ?: "", 0, 0)
        } else {
            updateVersion.version = firmwareVersion
            val version = getVersionById("firmwareVersion", updatesVersion)
            if (version != null) {
                updateVersion.remoteVersion = if (!TextUtils.isEmpty(version.version)) version.version else ""
                updateVersion.downloadUrl = if (!TextUtils.isEmpty(version.href)) version.href else ""
            }
            db.updateVersionDao()!!.update(updateVersion)
        }

        updateVersion = db.updateVersionDao()!!.getUpdateVersion("contactConfigurationVersion")
        // The four configuration and CAPK values are stored as their toString text, while the
        // application and firmware values are stored as given.
        val contactConfigVersion = pinpadInfo.contactConfigurationVersion.toString()
        if (updateVersion == null) {
            val version = getVersionById("contactConfigurationVersion", updatesVersion)
            createUpdateVersion("contactConfigurationVersion", contactConfigVersion, version?.version ?: "", version?.href ?: "", 0, 0)
        } else {
            updateVersion.version = contactConfigVersion
            val version = getVersionById("contactConfigurationVersion", updatesVersion)
            if (version != null) {
                updateVersion.remoteVersion = if (!TextUtils.isEmpty(version.version)) version.version else ""
                updateVersion.downloadUrl = if (!TextUtils.isEmpty(version.href)) version.href else ""
            }
            db.updateVersionDao()!!.update(updateVersion)
        }

        updateVersion = db.updateVersionDao()!!.getUpdateVersion("contactCAPKVersion")
        val contactCAPKVersion = pinpadInfo.contactCAPKVersion.toString()
        if (updateVersion == null) {
            val version = getVersionById("contactCAPKVersion", updatesVersion)
            createUpdateVersion("contactCAPKVersion", contactCAPKVersion, version?.version ?: "", version?.href ?: "", 0, 0)
        } else {
            updateVersion.version = contactCAPKVersion
            val version = getVersionById("contactCAPKVersion", updatesVersion)
            if (version != null) {
                updateVersion.remoteVersion = if (!TextUtils.isEmpty(version.version)) version.version else ""
                updateVersion.downloadUrl = if (!TextUtils.isEmpty(version.href)) version.href else ""
            }
            db.updateVersionDao()!!.update(updateVersion)
        }

        updateVersion = db.updateVersionDao()!!.getUpdateVersion("contactlessConfigurationVersion")
        val contactlessConfigVersion = pinpadInfo.contactlessConfigurationVersion.toString()
        if (updateVersion == null) {
            val version = getVersionById("contactlessConfigurationVersion", updatesVersion)
            createUpdateVersion("contactlessConfigurationVersion", contactlessConfigVersion, version?.version ?: "", version?.href ?: "", 0, 0)
        } else {
            updateVersion.version = contactlessConfigVersion
            val version = getVersionById("contactlessConfigurationVersion", updatesVersion)
            if (version != null) {
                updateVersion.remoteVersion = if (!TextUtils.isEmpty(version.version)) version.version else ""
                updateVersion.downloadUrl = if (!TextUtils.isEmpty(version.href)) version.href else ""
            }
            db.updateVersionDao()!!.update(updateVersion)
        }

        updateVersion = db.updateVersionDao()!!.getUpdateVersion("contactlessCAPKVersion")
        val contactlessCAPKVersion = pinpadInfo.contactlessCAPKVersion.toString()
        if (updateVersion == null) {
            val version = getVersionById("contactlessCAPKVersion", updatesVersion)
            createUpdateVersion("contactlessCAPKVersion", contactlessCAPKVersion, version?.version ?: "", version?.href ?: "", 0, 0)
        } else {
            updateVersion.version = contactlessCAPKVersion
            val version = getVersionById("contactlessCAPKVersion", updatesVersion)
            if (version != null) {
                updateVersion.remoteVersion = if (!TextUtils.isEmpty(version.version)) version.version else ""
                updateVersion.downloadUrl = if (!TextUtils.isEmpty(version.href)) version.href else ""
            }
            db.updateVersionDao()!!.update(updateVersion)
        }
    }

    /**
     * Resets remote version, link and download id on every row, but leaves the local version and
     * downloadingStatus untouched. A null list from getAll throws.
     */
    fun clearUpdatesVersion() {
        val updates = db!!.updateVersionDao()!!.getAll()!!
        for (version in updates) {
            version!!.remoteVersion = ""
            version.downloadId = 0
            version.downloadUrl = ""
            db.updateVersionDao()!!.update(version)
        }
    }

    private fun createUpdateVersion(configId: String, version: String, remoteVersion: String,
                                    downloadUrl: String, downloadId: Long, downloadStatus: Int): UpdateVersion {
        val update = UpdateVersion(configId, version, remoteVersion, downloadUrl, downloadId, downloadStatus)
        db!!.updateVersionDao()!!.insert(update)
        return update
    }

    /**
     * The loop does not break, so the last matching entry wins: with two entries keyed
     * "firmwareVersion" the second is returned.
     */
    private fun getVersionById(id: String, updatesVersion: List<Version>?): Version? {
        if (updatesVersion == null) {
            return null
        }
        var versionById: Version? = null
        for (version in updatesVersion) {
            if (id == version.key) {
                versionById = version
            }
        }
        return versionById
    }

    fun getUpdateVersionForConfigId(configId: String): UpdateVersion? {
        return db!!.updateVersionDao()!!.getUpdateVersionForConfigId(configId)
    }

    /**
     * A null result from getDiffVersion is treated as no updates, the same as an empty list.
     */
    fun isExitsUpdates(): Boolean {
        val diffVersion = db!!.updateVersionDao()!!.getDiffVersion() ?: return false
        return !diffVersion.isEmpty()
    }

    /**
     * Completion means the query for the successful status argument returned nothing, so a null
     * result also counts as completed.
     */
    fun isFullDownloadsCompleted(): Boolean {
        val completedVersions = db!!.updateVersionDao()!!.getFullDownloadsCompleted(DownloadManager.STATUS_SUCCESSFUL)
        return if (completedVersions == null) {
            true
        } else completedVersions.isEmpty()
    }

    /**
     * Checks every row in the successful state rather than stopping at the first bad one. Any row
     * whose DownloadManager file URI is empty, missing or expired gets id and status reset to 0 so
     * it is downloaded again, and the method then returns false.
     */
    fun isDownloadedFileExists(): Boolean {
        var isExists = true
        val downloadedVersions = db!!.updateVersionDao()!!.getDownloadedForStatus(DownloadManager.STATUS_SUCCESSFUL)
        if (downloadedVersions != null) {
            for (version in downloadedVersions) {
                val result = DownloadManagerHelper.getDownloadResult(downloadManager, version!!.downloadId)
                val uri = result.uri
                // Short-circuit order matters: isFileExpired runs only for an existing file, and
                // it deletes that file as a side effect when it is too old.
                if (TextUtils.isEmpty(uri) || !isFileExists(uri!!) || isFileExpired(uri)) {
                    isExists = false
                    version.downloadId = 0
                    version.downloadingStatus = 0
                    db.updateVersionDao()!!.update(version)
                }
            }
        }
        return isExists
    }

    fun getTotalCountUpdates(): Int {
        // The DAO count is asserted non-null, so a null result throws here.
        return db!!.updateVersionDao()!!.getTotalCountUpdates(DownloadManager.STATUS_SUCCESSFUL)!!
    }

    private fun isFileExists(uri: String): Boolean {
        // File(URI) accepts only absolute file: URIs and throws IllegalArgumentException for other
        // schemes.
        return File(URI.create(uri)).exists()
    }

    private fun isFileExpired(uri: String): Boolean {
        val file = File(URI.create(uri))
        if (file.exists()) {
            // Example: with 30 minutes the limit is 1,800,000 ms, so a file last modified 40
            // minutes ago (2,400,000 ms) is deleted and reported expired.
            if (System.currentTimeMillis() - file.lastModified() > getFileExpiredMillis()) {
                file.delete()
                return true
            }
        }
        return false
    }

    private fun getFileExpiredMillis(): Long {
        // With 0 the lifetime falls back to 3,600,000 ms.
        return if (expiredDownloadTimeMinutes != 0L) {
            TimeUnit.MINUTES.toMillis(expiredDownloadTimeMinutes)
        } else TimeUnit.HOURS.toMillis(1)
    }

    /**
     * Returns null when the file is gone or cannot be opened, but throws if DownloadManager has no
     * local URI for the row's download id. The caller owns the returned stream and must close it.
     */
    fun getInputStream(update: UpdateVersion): InputStream? {
        val result = DownloadManagerHelper.getDownloadResult(downloadManager, update.downloadId)
        val uri = result.uri!!
        if (isFileExists(uri)) {
            val file = File(URI.create(uri))
            var inputStream: InputStream? = null
            try {
                inputStream = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            return inputStream
        }
        return null
    }

    /**
     * Handles a single row per call. It skips rows with no remote version or link, builds a
     * DownloadableItem from the row's stored id and status so startDownload can re-attach to
     * earlier work, and then schedules itself again while rows remain.
     */
    fun downloadUpdates() {
        // Runs first so that, after cancel(), items are offered to a live channel with a collector
        // listening.
        checkPercentBroadcastChannel()

        val version = db!!.updateVersionDao()!!.getVersionForDownload(DownloadManager.STATUS_SUCCESSFUL)
        if (version != null && !TextUtils.isEmpty(version.remoteVersion)) {
            if (!TextUtils.isEmpty(version.downloadUrl)) {
                // Point the download at the local server when one is configured
                if (!TextUtils.isEmpty(localDownloadUrl)) {
                    // Replaces every occurrence of that literal address text. The rewritten link
                    // is saved to the row so later reads and status lookups by URL use the same
                    // string.
                    version.downloadUrl = version.downloadUrl!!.replace("203.0.113.10", localDownloadUrl!!)
                    db.updateVersionDao()!!.update(version)
                }
                val itemFileName = version.downloadId
                val downloadingStatus = version.downloadingStatus
                val downloadTitle = context.getString(R.string.download_notification_title)
                val downDescription = context.getString(R.string.download_notification_description)
                val targetDirectory = UpdateVersion.getUriById(context, version.configId)
                val downloadUrl = version.downloadUrl
                val downloadableItem = DownloadableItem(null, itemFileName, downloadTitle, downDescription, null, targetDirectory, downloadingStatus, downloadUrl)
                startDownload(downloadableItem)

                // postDelayed on the main looper means repeat calls run on the main thread
                // whatever thread made the first call. The chain stops once the DAO returns an
                // empty or null list.
                var diffVersion = db.updateVersionDao()!!.getVersionsForDownload(DownloadManager.STATUS_SUCCESSFUL)
                if (diffVersion != null && !diffVersion.isEmpty()) {
                    downloadHandler.postDelayed({ downloadUpdates() }, 200)
                }
            }
        }
    }

    /**
     * The old scope is cancelled before a replacement is built. The new channel is assigned before
     * observeDownloadPercent so the new collector subscribes to it and not to the cancelled one.
     */
    private fun checkPercentBroadcastChannel() {
        if (percentBroadcastChannel.isClosedForSend) {
            if (scopeDownload != null) {
                scopeDownload!!.cancel()
            }
            percentBroadcastChannel = createPercentBroadcastChannel()
            observeDownloadPercent()
        }
    }

    private fun startDownload(downloadableItem: DownloadableItem) {
        // An item already in progress, or marked successful, is not enqueued again unless
        // DownloadManager now reports it failed. Instead it is re-offered and percent polling
        // resumes. Example: a row stored as successful whose download shows STATUS_FAILED falls
        // through and gets a new download id.
        if (DownloadManagerHelper.isDownloadProgress(downloadableItem) || downloadableItem.downloadingStatus == DownloadManager.STATUS_SUCCESSFUL) {
            val result = DownloadManagerHelper.getDownloadResult(downloadManager, downloadableItem.downloadId)
            if (result.downloadStatus != DownloadManager.STATUS_FAILED) {
                percentBroadcastChannel.offer(downloadableItem)
                DownloadManagerHelper.queryDownloadPercents(downloadManager, downloadableItem, percentBroadcastChannel)
                return
            }
        }

        val downloadId = DownloadManagerHelper.enqueueDownload(context, downloadManager, downloadableItem)
        // -1 is treated as an enqueue failure: nothing is stored or offered, and the row keeps its
        // previous id and status.
        if (downloadId == -1L) {
            return
        }
        downloadableItem.downloadId = downloadId
        downloadableItem.downloadingStatus = DownloadManager.STATUS_RUNNING

        // Persisting the new id and running status now lets later calls find and re-attach to this
        // download instead of enqueuing a duplicate.
        setUpdateDownloadStatus(downloadableItem)

        Log.d(TAG, "startDownload downloadId =$downloadId")

        // offer does not suspend, so this can be called from the main thread.
        percentBroadcastChannel.offer(downloadableItem)
        DownloadManagerHelper.queryDownloadPercents(downloadManager, downloadableItem, percentBroadcastChannel)
    }

    /**
     * Called both from startDownload and from the collector on Dispatchers.IO. It looks up the row
     * by download id and link and copies the item's id and status onto it; when nothing matches,
     * nothing is written.
     */
    internal fun setUpdateDownloadStatus(item: DownloadableItem) {
        val version = db!!.updateVersionDao()!!.getDownloadStatus(item.downloadId, item.itemDownloadUrl)
        if (version != null) {
            version.downloadId = item.downloadId
            version.downloadingStatus = item.downloadingStatus
            db.updateVersionDao()!!.update(version)
        }
    }

    /**
     * A null update is ignored.
     */
    fun setUpdateVersion(update: UpdateVersion?) {
        if (update == null) {
            return
        }
        db!!.updateVersionDao()!!.update(update)
    }

    /**
     * Each call builds a new IO scope and collector. Every item is first written to the database
     * on IO, then the listener is called on Main. Statuses other than successful and running only
     * update the row.
     */
    private fun observeDownloadPercent() {
        scopeDownload = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scopeDownload!!.launch {
            percentBroadcastChannel.asFlow().collect { item ->
                setUpdateDownloadStatus(item)
                withContext(Dispatchers.Main) {
                    when (item.downloadingStatus) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            updateConfigDownloadListener?.onDownloadProgressUpdate(100)
                            // These checks run on the main thread and can reset rows and delete
                            // expired files. In that case success is not reported and a later
                            // downloadUpdates will fetch those rows again.
                            if (isFullDownloadsCompleted()) {
                                if (isDownloadedFileExists()) {
                                    updateConfigDownloadListener?.onDownloadUpdatesSuccess()
                                }
                            }
                        }
                        DownloadManager.STATUS_RUNNING -> {
                            updateConfigDownloadListener?.onDownloadProgressUpdate(item.itemDownloadPercent)
                        }
                    }

                }
            }
        }
    }

    /**
     * Passing null removes every pending repost on this handler. Cancelling the channel also ends
     * the collection. Downloads already enqueued in DownloadManager are not removed here.
     */
    fun cancel() {
        downloadHandler.removeCallbacksAndMessages(null)
        if (scopeDownload != null) {
            scopeDownload!!.cancel()
        }
        percentBroadcastChannel.cancel()
    }

    companion object {
        const val TAG = "UpdateConfigHelper"
    }
}
