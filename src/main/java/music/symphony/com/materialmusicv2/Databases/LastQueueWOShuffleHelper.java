/*
 * Saves and restores a song list as one Gson-encoded JSON text row. insertSongList appends a row
 * and leaves older rows in place. getPlayingQueueWithOutShuffle decodes only the first row the
 * query returns. Callers therefore run deleteAll before insertSongList so that the new list is the
 * one read back.
 */
package music.symphony.com.materialmusicv2.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Objects.Song;

public class LastQueueWOShuffleHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "PlayingQueueWithOutShuffle.db";
    public static final String DATA = "data";

    public LastQueueWOShuffleHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row holds a whole encoded list in one text column.
        String query = "create table songData (data text)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS songData");
        onCreate(db);
    }

    public boolean insertSongList(ArrayList<Song> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();
        // The entire list becomes one JSON array string, so the queue's order is kept inside the
        // row.
        String inputString = gson.toJson(list);
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA, inputString);
        db.insert("songData", null, contentValues);
        return true;
    }

    public ArrayList<Song> getPlayingQueueWithOutShuffle() {
        ArrayList<Song> array_list;
        try {
            Type listType = new TypeToken<ArrayList<Song>>() {
            }.getType();
            Gson gson = new Gson();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from songData", null);
            // On an empty table moveToFirst fails and getString throws; the catch turns that into
            // an empty list.
            res.moveToFirst();
            String data;
            try {
                data = res.getString(res.getColumnIndex(DATA));
            } finally {
                res.close();
            }
            array_list = gson.fromJson(data, listType);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            array_list = new ArrayList<>();
        }
        return array_list;
    }

    public void deleteAll() throws SQLException {
        SQLiteDatabase db = this.getWritableDatabase();
        // Dropping and recreating the table leaves it empty with the same column; unlike the
        // reader, nothing is caught here, so a failure reaches the caller.
        db.execSQL("drop table songData");
        onCreate(db);
        db.close();
    }
}
