/*
 * Handles DownloadManager's completion broadcast for downloads started by DownloadProvider. It
 * looks up the finished download by id and, on success, hands the id to DownloadCompletionTask. On
 * failure it resets the matching book to pending with zero progress, removes the download, and
 * tells the library provider.
 */
package de.seltatec.android.core.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;

import io.realm.Realm;

/**
 * Receives the broadcast message DownloadManager.ACTION_DOWNLOAD_COMPLETE and finishes or resets the book download
 */
public class DownloadReceiver extends BroadcastReceiver {
	
	private static final String logTag = DownloadReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			if(context.getApplicationContext() instanceof SeltatecAndroidApplication){
				SeltatecAndroidApplication application = (SeltatecAndroidApplication)context.getApplicationContext();
				// A missing extra gives 0, which the query then uses as the filter id.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager downloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query q = new DownloadManager.Query();
				q.setFilterById(downloadId);
				Cursor cursor = downloadManager.query(q);
				// No row means the download is already gone, so nothing is changed.
				if (cursor.moveToFirst()) {
					int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusIndex)) {
						DownloadCompletionTask downloadCompletionTask = new DownloadCompletionTask(application, downloadId);
						downloadCompletionTask.execute();
					} else if (DownloadManager.STATUS_FAILED == cursor.getInt(statusIndex)) {
						Log.d(logTag, "download failed");
						Realm realm = Realm.getDefaultInstance();
						// The id is narrowed to int because DownloadProvider stored it on the book
						// as an int.
						Book book = realm.where(Book.class).equalTo("downloadId", (int) downloadId).findFirst();
						if(book != null){
							realm.beginTransaction();
							book.setDownloadProgress(0);
							// Returning to pending with zero progress lets the book be downloaded
							// again.
							book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
							realm.commitTransaction();
						}
						// Removing the entry also deletes any partial file DownloadManager wrote.
						downloadManager.remove(downloadId);
						//notify the library about the failed download
						if(book != null){
							application.libraryProvider.markDownloadFailed(book.getId());
						}
						realm.close();
					}
				}
				cursor.close();
			}
		}
	}
}
