// Stand-in for the phone's contacts provider, which is part of the device and which Robolectric
// lacks. It keeps raw contacts in one SQLite table and serves query, insert, update and delete on
// it, values always as parameters. The start and the tests register it with Robolectric under
// ContactsContract.AUTHORITY.
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RawContactsProvider extends ContentProvider {
    private static final String TABLE = "raw_contacts";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " account_name TEXT, account_type TEXT, sort_key TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every method here ignores the Uri, so an appended id doesn't narrow the rows, unlike the
        // phone's provider.
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The phone's provider gives raw-contact MIME types instead of null.
        return null;
    }
}
