/*
 * Records search strings one per row and returns them all as a list. insertData appends without
 * checking for duplicates. getSearchList walks the cursor from the first row until it passes the
 * last, collecting each value in the order the query returns the rows.
 */
package music.symphony.com.materialmusicv2.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SuggestionSearchDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "suggestions.db";
    public static final String DATA = "data";

    public SuggestionSearchDB(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unlike the song tables, each row here is one plain string rather than an encoded list.
        String query = "create table searchData (data text)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS searchData");
        onCreate(db);
    }

    public boolean insertData(String search) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA, search);
        // Entering the same search twice stores two rows, and both come back from getSearchList.
        db.insert("searchData", null, contentValues);
        return true;
    }

    public ArrayList<String> getSearchList() {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from searchData", null);
        res.moveToFirst();
        // On an empty table moveToFirst fails and the cursor already reports after-last, so the
        // loop is skipped and an empty list is returned.
        while (!res.isAfterLast()) {
            array_list.add(res.getString(res.getColumnIndex(DATA)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
