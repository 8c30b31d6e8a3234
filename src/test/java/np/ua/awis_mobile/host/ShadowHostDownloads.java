/*
 * Replaces DownloadManager with an in-memory table of rows. enqueue records a row and starts a
 * thread that fetches the URI over HTTP and writes the file. set updates that row under the row's
 * own lock as the fetch moves on, and query copies the matching rows into a cursor. The static map
 * is shared by every shadowed DownloadManager and by the fetch threads, so reset must run between
 * tests to start the ids again at 1.
 */
package np.ua.awis_mobile.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The host's download service (Android's DownloadManager): a queued request's file is fetched from its URI to its
 * destination on a thread of its own, and query reports each download's status, reason, sizes and local URI as a
 * device's download service does (pending, running, then successful or failed), its ids counting from 1.
 */
@Implements(DownloadManager.class)
public class ShadowHostDownloads {
    /**
     * The column order fixes each row's indexes: 0 is the id, 5 the status, 6 the reason, 7 the
     * total size, 8 the bytes so far and 9 the timestamp, which set writes by position.
     */
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION,
            DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP};
    /** Each download's row, by id, in the columns' order. */
    private static final Map<Long, Object[]> sDownloads = new ConcurrentSkipListMap<>();

    /**
     * Robolectric calls resetters between tests. Without this, ids keep climbing and old rows show
     * up in later queries.
     */
    @Resetter
    public static void reset() {
        sDownloads.clear();
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest file = Shadow.extract(request);
        // The id 0 is replaced below once the lock is held. A total size of -1 means unknown until
        // the fetch ends. String.valueOf turns a null title or description into the text "null".
        Object[] row = {0L, String.valueOf(file.getTitle()), String.valueOf(file.getDescription()), file.getUri().toString(),
                file.getDestination().toString(), DownloadManager.STATUS_PENDING, 0, -1L, 0L, System.currentTimeMillis()};
        // Size and put are locked together so that two concurrent enqueues cannot take the same
        // id; with three rows queued, the next one gets 4. Ids stay dense because rows are only
        // ever removed by reset.
        synchronized (sDownloads) {
            row[0] = sDownloads.size() + 1L;
            sDownloads.put((Long) row[0], row);
        }
        // The thread starts after the row is in the map, so a query made right after enqueue sees
        // the download as pending.
        new Thread(() -> fetch(row, file), "download " + row[0]).start();
        return (Long) row[0];
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        // A null ids array means the query had no id filter, and every row is returned.
        long[] ids = ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : sDownloads.values()) {
            if (ids != null && Arrays.stream(ids).noneMatch(id -> id == (Long) row[0])) continue;
            // The row is cloned under its lock, so each cursor row shows a status, reason and
            // sizes from the same set call, even while a fetch thread is writing.
            synchronized (row) {
                cursor.addRow(row.clone());
            }
        }
        return cursor;
    }

    /**
     * Runs on the download's own thread. It marks the row running, then fails with the HTTP code
     * as the reason for any response of 400 or above (a 404 gives failed with reason 404).
     * Otherwise it reads the whole body into memory, writes it and records its length. Any
     * exception ends as failed with ERROR_UNKNOWN.
     */
    private static void fetch(Object[] row, ShadowDownloadManager.ShadowRequest file) {
        set(row, DownloadManager.STATUS_RUNNING, 0, -1L);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(file.getUri().toString()).openConnection();
            if (connection.getResponseCode() >= 400) {
                set(row, DownloadManager.STATUS_FAILED, connection.getResponseCode(), -1L);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] body = in.readAllBytes();
                // The path comes from the request's destination URI; Files.write with no options
                // creates the file or truncates an existing one.
                Files.write(new File(file.getDestination().getPath()).toPath(), body);
                set(row, DownloadManager.STATUS_SUCCESSFUL, 0, (long) body.length);
            }
        } catch (Exception e) {
            set(row, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_UNKNOWN, -1L);
        }
    }

    /**
     * Every status change rewrites the five fields together under the row lock. Bytes so far is
     * clamped at 0, so a failure's -1 size shows as 0 downloaded, while a 1200-byte success shows
     * 1200 for both.
     */
    private static void set(Object[] row, int status, int reason, long size) {
        synchronized (row) {
            row[5] = status;
            row[6] = reason;
            row[7] = size;
            row[8] = Math.max(size, 0L);
            row[9] = System.currentTimeMillis();
        }
    }
}
