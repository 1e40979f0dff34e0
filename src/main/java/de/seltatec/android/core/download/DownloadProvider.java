/*
 * Queues a book download with Android's DownloadManager and keeps the book's Realm record in step
 * with it. startDownload looks up the book by id, builds the request (with a Basic auth header
 * when the application holds an authenticator), and enqueues it. It then stores the returned
 * download id and an in-progress state on the book. A background thread then polls DownloadManager
 * for that id and writes rounded percentage progress back to the book until the download succeeds,
 * fails, or its row disappears.
 */
package de.seltatec.android.core.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.model.User;

import io.realm.Realm;

import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Starts book downloads and tracks their progress.
 */
public class DownloadProvider {
	
	/**
	 * Protected, so subclasses can read the JSON passed to the constructor.
	 */
	protected final JSONObject json;
	private final static String className = DownloadProvider.class.getName();
	
	
	public DownloadProvider(JSONObject json){
		this.json = json;
	}
	
	
	public void startDownload(final String id, final User user, final Activity activity){

        SeltatecAndroidApplication application = (SeltatecAndroidApplication)activity.getApplication();

        // Without a connection the method returns before touching Realm or DownloadManager, so the
        // book's state stays unchanged.
        if(!application.checkNetworkConnection(activity)){return;}

        Realm realm = Realm.getDefaultInstance();

        final Book book = realm.where(Book.class).equalTo("id", id).findFirst();

        //Toast-Meldung zum Downloadstart anzeigen
        application.showToast(String.format(application.getResources().getString(R.string.lvb_library_download_started), book.getTitle()), Toast.LENGTH_SHORT);

        final DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Activity.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(book.getDownloadUrl());

        DownloadManager.Request request = new DownloadManager.Request(uri);

        if(application.authenticator != null){
            // Credentials are joined as "user:password" and Base64-encoded with NO_WRAP so the
            // header value contains no line breaks.
            String basicAuthentication = application.authenticator.getPasswordAuthentication().getUserName() + ":" + String.valueOf(application.authenticator.getPasswordAuthentication().getPassword());
            String basicAuth = "Basic " + Base64.encodeToString(basicAuthentication.getBytes(),Base64.NO_WRAP);
            request.addRequestHeader("Authorization", basicAuth);
        }

        request.setTitle(book.getTitle());
        request.setDescription(book.getId());
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        // The file extension comes from the URL's last segment, e.g. ".../Book.EPUB" gives
        // "book.epub", then type "epub", and the file is saved as "<book id>.epub"; with no dot,
        // substringAfterLast yields an empty type.
        String path = StringUtils.substringAfterLast(book.getDownloadUrl(), "/");
        path = path.toLowerCase();
        String type = StringUtils.substringAfterLast(path, ".");

        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, book.getId() + "." + type);
        // enqueue returns a long; it is narrowed to int because the book stores an int download
        // id, which DownloadReceiver also matches as an int.
        final int downloadId = (int)downloadManager.enqueue(request);

        // The state and download id are written only after enqueue so the stored id is the real
        // one; this instance is closed here because the polling thread opens its own.
        realm.beginTransaction();
        book.setInstallationState(Book.InstallationState.DOWNLOADINPROGRESS.getValue());
        book.setDownloadId(downloadId);
        realm.commitTransaction();
        realm.close();

        //poll the download progress
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isDownloading = true;
                int oldProgress = 0;

                // Realm instances are bound to the thread that opened them, so the book is fetched
                // again by id on this thread.
                Realm realm = Realm.getDefaultInstance();
                final Book book = realm.where(Book.class).equalTo("id", id).findFirst();

                try {
                    while (isDownloading) {
                        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(query);
                        // If the download's row no longer exists, the getInt below throws
                        // CursorIndexOutOfBoundsException, which ends the loop.
                        cursor.moveToFirst();
                        try{
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                            // Only success or failure stops polling; pending, running and paused
                            // downloads keep the loop going.
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                isDownloading = false;
                            }

                            if(status == DownloadManager.STATUS_FAILED){
                                Log.d(DownloadProvider.getClassName(), "download failed, reason: " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                            }

                            // calculate the download percentage and store it
                            final long totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            final long downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // Integer division truncates, e.g. 199 of 1000 bytes gives 19900 /
                            // 1000 = 19; while the total size is still unknown (not positive)
                            // progress stays 0.
                            int progress = totalBytes > 0 ? Math.round(downloadedBytes * 100 / totalBytes) : 0;

                            // Progress is written only when it is at least 5 points above
                            // oldProgress, which is taken from the value stored on the book just
                            // before each write, limiting Realm transactions.
                            if((progress - oldProgress) >= 5) {
                                oldProgress = book.getDownloadProgress();
                                realm.beginTransaction();
                                book.setDownloadProgress(progress);
                                realm.commitTransaction();
                            }
                        }catch(CursorIndexOutOfBoundsException e){
                            Log.d(DownloadProvider.getClassName(), "download error: " + e.getMessage());
                            isDownloading = false;
                        } finally {
                            // Each poll opens a fresh cursor, so it is closed on every pass,
                            // including after the exception.
                            cursor.close();
                        }
                    }
                } finally {
                    realm.close();
                }
            }
        });
        thread.start();

    }

	
	/**
	 * Package-private accessor so the anonymous polling Runnable can use the class name as its log
	 * tag.
	 */
	static String getClassName() {
        return className;
    }
	
}
