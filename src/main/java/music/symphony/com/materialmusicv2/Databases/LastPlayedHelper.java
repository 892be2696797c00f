/*
 * Keeps a list of recently played songs, newest first, as a single JSON text row in a one-column
 * table. insertSong reads and decodes the stored array with Gson and drops entries whose data
 * string matches the new song. It then puts the new song at index 0, empties the table through
 * deleteAll and writes the re-encoded list as the only row. getLastPlayed decodes that same row.
 * Both readers fall back to an empty list when the row is missing or cannot be read.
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

public class LastPlayedHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "LastPlayed.db";
    public static final String DATA = "data";

    public LastPlayedHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One text column whose first row is treated by both insertSong and getLastPlayed as the
        // whole stored list.
        String query = "create table songData (data text)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS songData");
        onCreate(db);
    }

    public boolean insertSong(Song song) {
        ArrayList<Song> array_list;
        try {
            Type listType = new TypeToken<ArrayList<Song>>() {
            }.getType();
            Gson gson = new Gson();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from songData", null);
            // On an empty table moveToFirst fails and getString throws, which lands in the catch
            // below, so the list starts empty.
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
        int n = array_list.size();
        for (int i = 0; i < n; i++) {
            String song1 = array_list.get(i).getData();
            // Songs are matched by their data string, so an earlier play of the same song is
            // removed rather than kept as a duplicate.
            if (song1.equals(song.getData())) {
                array_list.remove(i);
                // Stepping i and n back after a removal rechecks the element that shifted into
                // slot i: adding A to [A,B,A] removes both A entries, and the list ends as [A,B].
                i--;
                n--;
            }
        }
        array_list.add(0, song);
        // The table is cleared first so the new row is the only one left, which is the row the
        // readers pick up.
        deleteAll();
        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();
        String inputString = gson.toJson(array_list);
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA, inputString);
        db.insert("songData", null, contentValues);
        return true;
    }

    public ArrayList<Song> getLastPlayed() {
        ArrayList<Song> array_list;
        try {
            Type listType = new TypeToken<ArrayList<Song>>() {
            }.getType();
            Gson gson = new Gson();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from songData", null);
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

    private void deleteAll() throws SQLException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Dropping and recreating the table, rather than deleting rows, leaves it empty with
            // the same column; errors are printed and not rethrown.
            db.execSQL("drop table songData");
            onCreate(db);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
