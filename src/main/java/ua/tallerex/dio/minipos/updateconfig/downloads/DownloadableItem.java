/*
 * Holds one file's fixed download inputs (source URL, target URI, notification title and
 * description) and the id, status and percent that DownloadManagerHelper reads and writes.
 * queryDownloadPercents compares the manager's fresh status and percent with this item's. When
 * either differs, it overwrites them and sends this same instance to its channel, so receivers get
 * a live, mutated object rather than a snapshot.
 */
package ua.tallerex.dio.minipos.updateconfig.downloads;

import android.net.Uri;

/**
 * One file to download with the system DownloadManager: where from, where to, the notification
 * texts and the download's id, status and percent as the manager reports them.
 */
public class DownloadableItem {

    private final String itemId;
    /**
     * Not final because the id only comes back from DownloadManager.enqueue after the item is
     * built; enqueueDownload returns -1 when queuing throws.
     */
    private long downloadId;
    private final String itemTitle;
    private final String itemDescription;
    private final String itemLocalUri;
    private final Uri itemTargetUri;
    /**
     * A DownloadManager STATUS_* value; isDownloadProgress counts PENDING, RUNNING and PAUSED as
     * in progress, and the poller stops after SUCCESSFUL or FAILED.
     */
    private int downloadingStatus;
    private final String itemDownloadUrl;
    /**
     * Starts at 0; getDownloadResult makes it 100 on success, else done*100/total, e.g. 250 of
     * 1000 bytes gives 25.
     */
    private int itemDownloadPercent;

    public DownloadableItem(String itemId, long downloadId, String itemTitle, String itemDescription,
                            String itemLocalUri, Uri itemTargetUri, int downloadingStatus, String itemDownloadUrl) {
        this.itemId = itemId;
        this.downloadId = downloadId;
        this.itemTitle = itemTitle;
        this.itemDescription = itemDescription;
        this.itemLocalUri = itemLocalUri;
        this.itemTargetUri = itemTargetUri;
        this.downloadingStatus = downloadingStatus;
        this.itemDownloadUrl = itemDownloadUrl;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public Uri getItemTargetUri() {
        return itemTargetUri;
    }

    public int getDownloadingStatus() {
        return downloadingStatus;
    }

    public void setDownloadingStatus(int downloadingStatus) {
        this.downloadingStatus = downloadingStatus;
    }

    public String getItemDownloadUrl() {
        return itemDownloadUrl;
    }

    public int getItemDownloadPercent() {
        return itemDownloadPercent;
    }

    public void setItemDownloadPercent(int itemDownloadPercent) {
        this.itemDownloadPercent = itemDownloadPercent;
    }
}
