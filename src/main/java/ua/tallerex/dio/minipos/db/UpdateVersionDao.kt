package ua.tallerex.dio.minipos.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Data Access Object for [UpdateVersion.class].
 */
@Dao
interface UpdateVersionDao {
    /**
     * @return List[UpdateVersion]
     * @see getUpdateVersion(String)
     */
    @Query("SELECT * FROM updateVersion")
    fun getAll(): List<UpdateVersion>

    /**
     * @param downloadId downloadId
     * @param downloadUrl downloadUrl
     * @return UpdateVersion
     */
    @Query("SELECT * FROM updateVersion WHERE downloadId=:downloadId AND downloadUrl=:downloadUrl")
    fun getDownloadStatus(downloadId: Long, downloadUrl: String): UpdateVersion

    /**
     * @param downloadStatus downloadStatus 2 [DownloadManager.STATUS_RUNNING], 1 [DownloadManager.STATUS_PENDING],
     * @return List[UpdateVersion]
     */
    @Query("SELECT * FROM updateVersion WHERE downloadingStatus=:downloadStatus")
    fun getVersionsForDownload(downloadStatus: Int): List<UpdateVersion>

    /**
     * @param downloadStatus downloadStatus 16 [DownloadManager.STATUS_FAILED],8 [DownloadManager.STATUS_SUCCESSFUL]
     * @return UpdateVersion
     */
    @Query("SELECT * FROM updateVersion WHERE downloadingStatus=:downloadStatus LIMIT 1")
    fun getVersionForDownload(downloadStatus: Int): UpdateVersion

    /**
     * @param downloadStatus downloadStatus 16 [DownloadManager.STATUS_FAILED],8 [DownloadManager.STATUS_SUCCESSFUL]
     * @return List[UpdateVersion]
     */
    @Query("SELECT * FROM updateVersion WHERE downloadingStatus=:downloadStatus")
    fun getFullDownloadsCompleted(downloadStatus: Int): List<UpdateVersion>

    /**
     * @param downloadStatus downloadStatus 16 [DownloadManager.STATUS_FAILED],8 [DownloadManager.STATUS_SUCCESSFUL]
     * @return List[UpdateVersion]
     */
    @Query("SELECT * FROM updateVersion WHERE downloadingStatus=:downloadStatus")
    fun getDownloadedForStatus(downloadStatus: Int): List<UpdateVersion>

    /**
     * @param downloadStatus downloadStatus
     * @return count of updates with the given status
     */
    @Query("SELECT COUNT(*) FROM updateVersion WHERE downloadingStatus=:downloadStatus")
    fun getTotalCountUpdates(downloadStatus: Int): Int?

    /**
     * @param configId configId
     * @return UpdateVersion
     */
    @Query("SELECT * FROM updateVersion WHERE configId = :configId LIMIT 1")
    fun getUpdateVersion(configId: String): UpdateVersion

    /**
     * In SQL, a comparison with NULL is never true, so rows where either version is null are left
     * out. downloadUrl is not selected, so returned objects keep its default of null.
     */
    @Query("SELECT " +
            "upd.configId, " +
            "upd.downloadingStatus, " +
            "upd.downloadId, " +
            "upd.remoteVersion, " +
            "upd.version " +
            "FROM updateVersion as upd " +
            "WHERE upd.version!=upd.remoteVersion")
    fun getDiffVersion(): List<UpdateVersion>

    /**
     * @param configId configId
     * @return UpdateVersion
     */
    @Query("SELECT * FROM updateVersion WHERE configId=:configId")
    fun getUpdateVersionForConfigId(configId: String): UpdateVersion

    /**
     * @see update(UpdateVersion)
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(updateVersion: UpdateVersion): Long

    /**
     * Rows are matched by the configId primary key. If no such row exists, nothing changes.
     * insert, by contrast, replaces a conflicting row or adds a new one.
     */
    @Update
    fun update(updateVersion: UpdateVersion)

    /**
     * Only configId is used to find the row, so the other field values of the argument do not
     * matter.
     */
    @Delete
    fun delete(updateVersion: UpdateVersion)
}
