/*
 * Finishes a book download in the background. It finds the book whose stored download id matches,
 * moves the downloaded file from the app's external downloads folder into the books folder, and
 * records the book as downloaded in Realm. Afterwards, the UI-thread step removes the finished
 * entry from the system download manager and tells the library provider which book finished.
 */
package de.seltatec.android.core.download;

import android.app.Application;
import android.app.DownloadManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.utils.io.FileUtils;
import de.seltatec.android.domain.book.Book;

import io.realm.Realm;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class DownloadCompletionTask extends AsyncTask<Void, Void, Void> {

	private long downloadId;
	private SeltatecAndroidApplication application;
    /**
     * Set only when a matching book is found; otherwise it stays null, and null is what gets
     * passed on in onPostExecute.
     */
    private String bookId;
	/**
	 * Kept as a field so the transaction callback below can reach the managed book.
	 */
	private Book book;
	
	public DownloadCompletionTask(SeltatecAndroidApplication application, long downloadId){
		this.application = application;
		this.downloadId = downloadId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Realm realm = Realm.getDefaultInstance();
		try {
            book = realm.where(Book.class).equalTo("downloadId",(int)downloadId).findFirst();
            if(book != null){
                bookId = book.getId();
                //move file to books directory
                String path = StringUtils.substringAfterLast(book.getDownloadUrl(), "/");
                path = path.toLowerCase();
                String type = StringUtils.substringAfterLast(path, ".");
                File sourceFile = new File(application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), bookId + "." + type);
                File targetFile = new File(application.booksPath, book.getId() + "." + type);

				// A missing source file only skips the move; the book is still marked downloaded
				// below.
				if(sourceFile.exists()){
					if(targetFile.exists()){
						targetFile.delete();
					}
					Log.d("SELTATEC", "moving: " + sourceFile.getAbsolutePath() + " to: " + targetFile.getAbsolutePath());
					FileUtils.moveFile(sourceFile, targetFile);
				}

                // Any exception before or inside this transaction is logged, and onPostExecute
                // still runs afterwards.
                realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                book.setDownloadProgress(100);
                                book.setInstallationState(Book.InstallationState.DOWNLOADED.getValue());
                                book.setOnWishList(false);
                                book.setVersion(book.getLatestVersion());
                            }
                        }
                );

            }
		} catch (Exception e) {
			Log.e("SELTATEC", "could not move downloaded file to book directory");
			e.printStackTrace();
		} finally {
			realm.close();
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		DownloadManager downloadManager = (DownloadManager)application.getSystemService(Application.DOWNLOAD_SERVICE);
		//download is complete, remove its entry from the download manager
		downloadManager.remove(downloadId);
		application.libraryProvider.markDownloadFinished(bookId);
	}
}
