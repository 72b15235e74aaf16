/*
 * Keeps saved pages as rows of one SQLite table, each with an auto-assigned id, a name, the page
 * content and its source address. SQLiteOpenHelper creates the table on first use; on a version
 * change the table is dropped and rebuilt, so stored rows are lost. Rows go in through addItem and
 * come back as SavedData objects built by read, which relies on the column order in COLUMNS.
 */
package barc.crop.khamari2.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import barc.crop.khamari2.model.SavedData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the saved results in one table.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "khamari_saved_data";
    private static final String TABLE_ITEMS = "saved_items";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_DATA_SOURCE = "data_source";
    /**
     * read takes values by position, so this order must match its indices 0 to 3.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_NAME, KEY_CONTENT, KEY_DATA_SOURCE};

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row for a new one.
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, " + KEY_CONTENT + " TEXT, " + KEY_DATA_SOURCE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }

    public void addItem(SavedData savedData) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, savedData.getName());
        values.put(KEY_CONTENT, savedData.getContent());
        values.put(KEY_DATA_SOURCE, savedData.getDataSource());
        // The id is left out so SQLite assigns it; any id on the object is ignored.
        getWritableDatabase().insert(TABLE_ITEMS, null, values);
    }

    public List<SavedData> getAllItems() {
        List<SavedData> items = new ArrayList<>();
        // Ordered by id, which is insertion order; an empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE_ITEMS, COLUMNS, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            items.add(read(cursor));
        }
        cursor.close();
        return items;
    }

    /**
     * Null when no row has this id.
     */
    public SavedData getItem(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE_ITEMS, COLUMNS, KEY_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        // id is the primary key, so at most one row matches.
        SavedData savedData = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        return savedData;
    }

    public void deleteItem(SavedData savedData) {
        // Only the id is used. A SavedData built without one has id 0, which no autoincrement row
        // ever gets, so nothing is deleted.
        getWritableDatabase().delete(TABLE_ITEMS, KEY_ID + " = ?", new String[]{String.valueOf(savedData.getID())});
    }

    private SavedData read(Cursor cursor) {
        return new SavedData(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
    }
}
