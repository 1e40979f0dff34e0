/*
 * Content provider that serves local files by absolute path. openFile takes the path of the
 * content uri and opens that file read-only, and getType reports a MIME type from the file's
 * extension. onCreate stores the package name and a content uri built from it in static fields, so
 * these are set only once Android has created the provider. query, insert, delete and update
 * change nothing and return null or 0.
 */
package de.seltatec.android.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class ContentProviderExternalFile extends ContentProvider
{
	/** Prefix of a file's uri: the authority of the manifest (the package name) and a slash, the absolute path follows. */
	public static final String CONTENT_URI_PREFIX = "content://de.bbmvonline.bibmagazin/";

	private static String packageName;
	public static Uri contentUri;

	@Override
	public boolean onCreate()
	{
		packageName = getContext().getPackageName();
		contentUri = Uri.parse("content://" + packageName);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return getMimeType(uri.getPath());
	}

	public static String getMimeType(String path)
	{
		// Only the text after the last dot is used; a path with no dot is taken whole as the
		// extension. For example, "/a/Clip.3GA" gives "3ga" and so "audio/3gpp". Other extensions
		// go to Android's MimeTypeMap, which returns null for unknown ones.
		int i = path.lastIndexOf('.');
		if (i != -1) {
			path = path.substring(i + 1);
		}
		String extension = path.toLowerCase(Locale.getDefault());

		if (extension.equals("3ga")) {
			return "audio/3gpp";
		}
		if (extension.equals("js")) {
			return "text/javascript";
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		String uriFilePath = uri.getPath();
		File file = new File(uriFilePath);
		// A missing file is logged and reported with FileNotFoundException, the exception through
		// which a provider tells the caller that the uri cannot be opened.
		if (!file.exists()) {
			Log.d("SELTATEC", "file not found: " + uriFilePath);
			throw new FileNotFoundException("file not found: " + uriFilePath);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

}
