// Stand-in, for the Robolectric host, of Android's download service behind DownloadManager (Robolectric's own
// shadow records requests but downloads nothing): each enqueued request is fetched over HTTP, with its headers,
// into its destination file on a thread of its own; query() reports its status, size and progress, and when it
// ends the app gets ACTION_DOWNLOAD_COMPLETE. HTTP errors and I/O failures end it as STATUS_FAILED.
// Registered for every test and the start command in src/test/resources/robolectric.properties.
package host;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager.ShadowQuery;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

@Implements(DownloadManager.class)
public class ShadowDownloadManager {

    private static final Map<Long, Download> downloads = new ConcurrentHashMap<>();
    private static final AtomicLong lastId = new AtomicLong();

    private static class Download {
        volatile int status = DownloadManager.STATUS_PENDING;
        volatile int reason;
        volatile long totalBytes = -1;
        volatile long downloadedBytes;
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowRequest shadowRequest = Shadow.extract(request);
        long id = lastId.incrementAndGet();
        Download download = new Download();
        downloads.put(id, download);
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = shadowRequest.getUri();
        File destination = new File(shadowRequest.getDestination().getPath());
        List<Pair<String, String>> headers = shadowRequest.getRequestHeaders();
        new Thread(() -> {
            fetch(download, uri, headers, destination);
            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            complete.setPackage(context.getPackageName());
            new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(complete));
        }, "download-" + id).start();
        return id;
    }

    private static void fetch(Download download, Uri uri, List<Pair<String, String>> headers, File destination) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            for (Pair<String, String> header : headers) {
                connection.setRequestProperty(header.first, header.second);
            }
            download.status = DownloadManager.STATUS_RUNNING;
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                download.reason = code;
                download.status = DownloadManager.STATUS_FAILED;
                return;
            }
            download.totalBytes = connection.getContentLengthLong();
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    download.downloadedBytes += n;
                }
            }
            download.totalBytes = download.downloadedBytes;
            download.status = DownloadManager.STATUS_SUCCESSFUL;
        } catch (Exception e) {
            download.reason = DownloadManager.ERROR_UNKNOWN;
            download.status = DownloadManager.STATUS_FAILED;
        }
    }

    /**
     * Rows come only from the query's ids and have just these five columns. Unlike
     * DownloadManager, a status filter set on the query is not applied, and columns such as
     * COLUMN_LOCAL_URI or COLUMN_TITLE are absent here.
     */
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        ShadowQuery shadowQuery = Shadow.extract(query);
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        for (long id : shadowQuery.getIds()) {
            Download download = downloads.get(id);
            if (download != null) {
                cursor.addRow(new Object[] {id, download.status, download.reason, download.totalBytes, download.downloadedBytes});
            }
        }
        return cursor;
    }

    /**
     * This only drops the entries from the map. DownloadManager instead stops a running download
     * and deletes its partial or complete file. Here the fetch thread keeps running, still writes
     * the destination file and still broadcasts ACTION_DOWNLOAD_COMPLETE.
     */
    @Implementation
    protected int remove(long... ids) {
        int removed = 0;
        for (long id : ids) {
            if (downloads.remove(id) != null) {
                removed++;
            }
        }
        return removed;
    }
}
