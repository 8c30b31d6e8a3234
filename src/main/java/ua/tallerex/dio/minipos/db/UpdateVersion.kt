/*
 * Room entity with one row per tracked component, keyed by configId, holding the local and remote
 * versions, the download URL, and the DownloadManager id and status. getUriById maps one of the
 * ID_ constants to a file Uri in the app-specific external Downloads directory. Firmware and
 * application images go into a "firmware" subfolder, and the XML files go in the Downloads root.
 * The target directory is created when it is missing.
 */
package ua.tallerex.dio.minipos.db

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

/**
 * Create Bean for saving settings in Database (room)
 */
@Entity(tableName = "updateVersion")
data class UpdateVersion(
        @PrimaryKey
        @ColumnInfo(name = "configId")
        var configId: String,

        @ColumnInfo(name = "version")
        var version: String? = null,

        @ColumnInfo(name = "remoteVersion")
        var remoteVersion: String? = null,

        @ColumnInfo(name = "downloadUrl")
        var downloadUrl: String? = null,

        //from DownloadManager
        @ColumnInfo(name = "downloadId")
        var downloadId: Long = 0,

        //from DownloadManager, STATUS_PAUSED, STATUS_PENDING, STATUS_RUNNING, STATUS_SUCCESSFUL, and STATUS_FAILED.
        @ColumnInfo(name = "downloadingStatus")
        var downloadingStatus: Int = 0
) {
    /**
     * getUriById matches its id argument against these constants.
     */
    companion object {
        /**
         * Minipos firmware version
         */
        const val ID_FW = "firmwareVersion"

        /**
         * Minipos application version
         */
        const val ID_APP = "applicationVersion"

        /**
         * conctact CAPK list version
         */
        const val ID_CONTACT_CAPK = "contactCAPKVersion"

        /**
         * conctact configuration version
         */
        const val ID_CONTACT_CONFIGURATION = "contactConfigurationVersion"

        /**
         * contactless CAPK list version
         */
        const val ID_CONTACTLESS_CAPK = "contactlessCAPKVersion"

        /**
         * contactless configuration version
         */
        const val ID_CONTACTLESS_CONFIGURATION = "contactlessConfigurationVersion"

        /**
         *@return Uri for download manager.
         */
        @JvmStatic
        fun getUriById(context: Context, id: String?): Uri {
            // A null or unknown id matches no branch, so both names stay empty and the result
            // points into the Downloads root with an empty file name.
            var fileName = ""
            //Uses to define subdirectory and for grouping files. if folderName is empty download files to root // downloads directory.
            var folderName = ""

            when (id) {
                ID_FW -> {
                    folderName = "firmware"
                    fileName = "pinpad_fw.bin"
                }

                ID_APP -> {
                    folderName = "firmware"
                    // ID_APP creates its folder here as well, so the common check below then finds
                    // it already present.
                    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), folderName)
                    if (!file.exists()) {
                        file.mkdir()
                    }
                    fileName = "pinpad_app.bin"
                }

                ID_CONTACT_CAPK -> fileName = "ContactCAPK.xml"
                ID_CONTACT_CONFIGURATION -> fileName = "ContactEMVConfiguration.xml"
                ID_CONTACTLESS_CAPK -> fileName = "ContactlessCAPK.xml"
                ID_CONTACTLESS_CONFIGURATION -> fileName = "ContactlessEMVConfiguration.xml"
            }
            val file: File
            // Examples: ID_CONTACT_CAPK has an empty folder and resolves to
            // Downloads/ContactCAPK.xml, while ID_FW resolves to Downloads/firmware/pinpad_fw.bin.
            if (TextUtils.isEmpty(folderName)) {
                // getExternalFilesDir returns null when shared storage is unavailable, and !!
                // turns that into an exception.
                file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
            } else {
                file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), folderName)
            }

            // mkdir creates only the last directory level, which works because getExternalFilesDir
            // has already created the Downloads directory.
            if (!file.exists()) {
                file.mkdir()
            }
            return Uri.fromFile(File(file, fileName))
        }
    }
}
