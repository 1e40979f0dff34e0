/*
 * Manages the app's SQLite database file: it creates the basket, book, bookmark and news tables on
 * first open and migrates a version-1 database to version 2. The constructor opens the writable
 * database at once, and that call is when SQLiteOpenHelper runs onCreate or onUpgrade, so all
 * schema work is finished before any query method runs. The migration rebuilds the book table with
 * lowercased internal ids and renames each book's files under the application's books path to
 * match. findBook and deleteBook then use the stored database handle on the book table, and
 * findBook turns the stored integer states into the book model's enums.
 */
package de.seltatec.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.model.book.Seltatec;

import java.io.File;
import java.text.SimpleDateFormat;

public class DatabaseManager extends SQLiteOpenHelper {
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static String logTag = DatabaseManager.class.getSimpleName();
    /**
     * File name handed to SQLiteOpenHelper; the schema version 2 is passed next to it in the
     * constructor.
     */
    private static String databaseName = "main_de.sqlite";

    private SeltatecAndroidApplication application;
    /**
     * Handle used by findBook and deleteBook; assigned by the constructor and also by the create
     * and upgrade callbacks that run inside getWritableDatabase.
     */
    private SQLiteDatabase database;
	
	public DatabaseManager(SeltatecAndroidApplication application) {
        super(application, databaseName, null, 2);
        // Must be set before getWritableDatabase, because an upgrade started by that call reads
        // application.booksPath in migrateBookTable.
        this.application = application;
		// Opening here makes creation or migration run during construction instead of on first
		// use.
		this.database = this.getWritableDatabase();		
		Log.i(logTag, "database: using writable database at path: " + this.database.getPath());
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.i("SELTATEC", "creating new database");
		
		// A SQLException from any statement is logged and swallowed, so the statements after the
		// failing one are skipped without the caller being told.
		try {
			// Stored here too, because this callback runs before the constructor's own assignment.
			this.database = database;
			
		    // create basket table
			database.execSQL("CREATE TABLE 'basket' ('id' INTEGER PRIMARY KEY  NOT NULL ,'articlenumber' VARCHAR,'title' VARCHAR,'subtitle' VARCHAR,'description' VARCHAR,'imageurl' VARCHAR, 'packaging' VARCHAR,'price' DOUBLE NOT NULL ,'quantity' INTEGER,'unit' INTEGER NOT NULL  DEFAULT (1) , 'added' DATETIME, 'stockstate' INTEGER DEFAULT 0, 'stockdescription' VARCHAR, 'stockcount' INTEGER NOT NULL DEFAULT 0)");
			
			// create books table
			database.execSQL("CREATE TABLE 'book' ('id' INTEGER PRIMARY KEY NOT NULL ,'internal_id' VARCHAR,'version' VARCHAR,'title' VARCHAR,'description' VARCHAR,'category' VARCHAR,'valid_from' DATETIME NOT NULL,'valid_to' DATETIME NOT NULL,'cover_url' VARCHAR,'download_url' VARCHAR,'download_size' INTEGER,'state' INTEGER,'state_installation' INTEGER, 'is_public' BOOL NOT NULL  DEFAULT 0, 'latestversion' VARCHAR, 'permissions'  VARCHAR NOT NULL DEFAULT '', 'price' DOUBLE DEFAULT 0 NOT NULL, 'paid' INTEGER NOT NULL DEFAULT 0, 'subscriptions' VARCHAR NOT NULL DEFAULT '', 'download_id' INTEGER, 'insert_date' DATETIME NOT NULL)");
			
			// create bookmarks table
			database.execSQL("CREATE TABLE 'bookmark' ('id' INTEGER PRIMARY KEY  NOT NULL ,'book_id' VARCHAR NOT NULL ,'title' VARCHAR,'page' INTEGER NOT NULL)");
			
			// create news table
			database.execSQL("CREATE TABLE 'news' ('id' INTEGER PRIMARY KEY NOT NULL, 'title' VARCHAR, 'link_external' VARCHAR, 'text_short' TEXT, 'text_long' TEXT, 'category' VARCHAR, 'channel' VARCHAR, 'image_url_small' VARCHAR, 'image_url_large' VARCHAR, 'publication_date' DATETIME)");
			
		} catch (SQLException e) {
			Log.e(logTag, logTag, e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.i(logTag, "upgrading database from version " + oldVersion + " to " + newVersion);
		this.database = database;
		
		// Only a version-1 database is migrated; any other old version passes through without
		// schema changes.
		if (oldVersion == 1) {
			this.migrateBookTable(database);
		}
	}
	
	/**
	 * Drops and recreates news and basket, which discards their rows, then rebuilds book with the
	 * version-2 columns while carrying its existing rows across.
	 */
	private void migrateBookTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS news");
		database.execSQL("CREATE TABLE 'news' ('id' INTEGER PRIMARY KEY NOT NULL, 'title' VARCHAR, 'link_external' VARCHAR, 'text_short' TEXT, 'text_long' TEXT, 'category' VARCHAR, 'channel' VARCHAR, 'image_url_small' VARCHAR, 'image_url_large' VARCHAR, 'publication_date' DATETIME)");

		database.execSQL("DROP TABLE IF EXISTS basket");
		database.execSQL("CREATE TABLE 'basket' ('id' INTEGER PRIMARY KEY  NOT NULL ,'articlenumber' VARCHAR,'title' VARCHAR,'subtitle' VARCHAR,'description' VARCHAR,'imageurl' VARCHAR, 'packaging' VARCHAR,'price' DOUBLE NOT NULL ,'quantity' INTEGER,'unit' INTEGER NOT NULL  DEFAULT (1) , 'added' DATETIME, 'stockstate' INTEGER DEFAULT 0, 'stockdescription' VARCHAR, 'stockcount' INTEGER NOT NULL DEFAULT 0)");
		
		// The existing table is renamed to book_tmp first so the new table can take the name book
		// while the old rows stay readable for the copy loop; book_tmp is dropped only after every
		// row has been inserted.
		String oldTableName = "book_tmp";
		String newTableName = "book";
		
		// rename old book table
		database.execSQL("ALTER TABLE '" + newTableName + "' RENAME TO '" + oldTableName + "'");

		// create new table
		database.execSQL("CREATE TABLE 'book' ('id' INTEGER PRIMARY KEY NOT NULL ,'internal_id' VARCHAR,'version' VARCHAR,'title' VARCHAR,'description' VARCHAR,'category' VARCHAR,'valid_from' DATETIME NOT NULL,'valid_to' DATETIME NOT NULL,'cover_url' VARCHAR,'download_url' VARCHAR,'download_size' INTEGER,'state' INTEGER,'state_installation' INTEGER, 'is_public' BOOL NOT NULL  DEFAULT 0, 'latestversion' VARCHAR, 'permissions'  VARCHAR NOT NULL DEFAULT '', 'price' DOUBLE DEFAULT 0 NOT NULL, 'paid' INTEGER NOT NULL DEFAULT 0, 'subscriptions' VARCHAR NOT NULL DEFAULT '', 'download_id' INTEGER, 'insert_date' DATETIME NOT NULL)");

		// Columns are looked up by name below, so the copy does not depend on the old table's
		// column order.
		String query = "SELECT * FROM '" + oldTableName + "'";
		Cursor cursor = database.rawQuery(query, null);

		while (cursor.moveToNext()) {
			String oldInternalId = cursor.getString(cursor.getColumnIndex("internal_id"));
			// Example: the id "Guide-A" becomes "guide-a", and booksPath/Guide-A.zip and the
			// folder booksPath/Guide-A are renamed to guide-a.zip and guide-a, so files and rows
			// stay keyed by the same id.
			String newInternalId = oldInternalId.toLowerCase();
			
			// move the book's files to the lowercase id
			
			String oldZipPath = this.application.booksPath + File.separator + oldInternalId + ".zip";
			String oldPath = this.application.booksPath + File.separator + oldInternalId;

			String newZipPath = this.application.booksPath + File.separator + newInternalId + ".zip";
			String newPath = this.application.booksPath + File.separator + newInternalId;

			// Each rename is attempted only when its source exists, so a book with no downloaded
			// archive or no unpacked folder is skipped for that part.
			if (new File(oldZipPath).exists()) {
				new File(oldZipPath).renameTo(new File(newZipPath));
			}
			if (new File(oldPath).exists()) {
				new File(oldPath).renameTo(new File(newPath));
			}
			
			
			// copy the book's meta data into the new table
			
            ContentValues cv = new ContentValues();
            // The primary key is copied unchanged, so row ids are the same before and after the
            // migration.
            cv.put("id", cursor.getInt(cursor.getColumnIndex("id")));
            cv.put("internal_id", newInternalId);
            cv.put("version", cursor.getString(cursor.getColumnIndex("version")));
            cv.put("title", cursor.getString(cursor.getColumnIndex("title")));
            cv.put("description", cursor.getString(cursor.getColumnIndex("description")));
            cv.put("category", cursor.getString(cursor.getColumnIndex("category")));
            cv.put("valid_from", cursor.getString(cursor.getColumnIndex("valid_from")));
            cv.put("valid_to", cursor.getString(cursor.getColumnIndex("valid_to")));
            cv.put("cover_url", cursor.getString(cursor.getColumnIndex("cover_url")));
            cv.put("download_url", cursor.getString(cursor.getColumnIndex("download_url")));
            cv.put("download_size", cursor.getInt(cursor.getColumnIndex("download_size")));
            cv.put("state", cursor.getInt(cursor.getColumnIndex("state")));
            cv.put("state_installation", cursor.getInt(cursor.getColumnIndex("state_installation")));
            cv.put("is_public", cursor.getInt(cursor.getColumnIndex("is_public")));
            // Columns new in this schema get fixed starting values: latest version "1.0", empty
            // permissions and subscriptions, price 0 and not paid.
            cv.put("latestversion", "1.0");
            cv.put("permissions", "");
            cv.put("price", new Double(0));
            cv.put("paid", 0);
            cv.put("subscriptions", "");
            cv.put("download_id", cursor.getInt(cursor.getColumnIndex("download_id")));
            cv.put("insert_date", cursor.getString(cursor.getColumnIndex("insert_date")));
            database.insert("book", null, cv);
		}
		// The cursor reads from book_tmp, so it is closed before that table is dropped.
		cursor.close();
		
		// drop old tmp table
        database.execSQL("DROP TABLE IF EXISTS " + oldTableName);
	}
	
	public Seltatec findBook(String bookInternalId) {
		// Exactly four columns are selected, so the reads below use positions 0 to 3 in this
		// order; internal_id is stored as the model's name.
		Cursor c = this.database.query("book", new String[] { "internal_id", "title", "state", "state_installation" }, "internal_id=?", new String[] { bookInternalId }, null, null, null, null);
		// No matching row gives null; if several rows share the id, only the first one is used.
		if (c == null ||c.getCount() <= 0) {
			if (c != null) {
				c.close();
			}
			return null;
		}

		c.moveToFirst();
		Seltatec seltatec = new Seltatec();
		seltatec.setName(c.getString(0));
		seltatec.setTitle(c.getString(1));
		seltatec.setGeneralState(this.toStateGeneral(c.getInt(2)));
		seltatec.setInstallationState(this.toStateInstallation(c.getInt(3)));
		c.close();
		return seltatec;
	}
	
	/**
	 * Removes every row with this internal id; no files are touched and the deleted count is not
	 * reported.
	 */
	public void deleteBook(String bookInternalId) {
		this.database.delete("book", "internal_id=?", new String[] { bookInternalId });
	}
	
	/**
	 * Maps the stored state: 0 default, 1 new, 2 expired, 3 deleted, 4 update available; any other
	 * value, such as 7 or -1, falls back to default.
	 */
	private Seltatec.StateGeneral toStateGeneral(int state) {
		Seltatec.StateGeneral result;
		if (state == 0) {
			result = Seltatec.StateGeneral.StateGeneralDefault;
		} else if (state == 1) {
			result = Seltatec.StateGeneral.StateGeneralNew;
		} else if (state == 2) {
			result = Seltatec.StateGeneral.StateGeneralExpired;
		} else if (state == 3) {
			result = Seltatec.StateGeneral.StateGeneralDeleted;
		} else if (state == 4) {
			result = Seltatec.StateGeneral.StateGeneralUpdateAvailable;
		} else {
			result = Seltatec.StateGeneral.StateGeneralDefault;
		}
		return result;
	}
	
	/**
	 * Maps state_installation: 0 pending, 1 downloading, 2 downloaded, 3 unzipped; any other value
	 * falls back to pending, the same as 0.
	 */
	private Seltatec.StateInstallation toStateInstallation(int state) {
		Seltatec.StateInstallation result;
		if (state == 0) {
			result = Seltatec.StateInstallation.StateInstallationPending;
		} else if (state == 1) {
			result = Seltatec.StateInstallation.StateInstallationDownloading;
		} else if (state == 2) {
			result = Seltatec.StateInstallation.StateInstallationDownloaded;
		} else if (state == 3) {
			result = Seltatec.StateInstallation.StateInstallationUnzipped;
		} else {
			result = Seltatec.StateInstallation.StateInstallationPending;
		}
		return result;
	}
}
