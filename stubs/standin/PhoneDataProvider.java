/*
 * Stand-in for the phone's contacts and call-log providers (authorities "contacts" and "call_log"),
 * which a host here has not got. It keeps the rows a run inserts in an in-memory SQLite database
 * and answers content://call_log/calls, content://contacts/phones and
 * content://contacts/phones/filter/<number> with the columns and order asked for.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class PhoneDataProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 3 && "filter".equals(path.get(1))) {
			selection = "number=?";
			selectionArgs = new String[] { path.get(2) };
		}
		return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
