/*
 * Wraps one SQLite database file in the app's private storage. On first run checkDataBase()
 * reports the file missing, createDataBase() builds it by running each statement of the schema
 * resource, and openDataBase() then opens it read-write into mDatabase; every query method uses
 * that handle, so calls must come after openDataBase() and before close(). Favourites are rows of
 * favorite keyed by id; albums are rows of auto_change, and their photo paths are rows of
 * auto_path linked through auto_id. Booleans are stored as 1 or 0 and read back as true only for
 * 1.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newdevelopers.hotgirlwallpapersphoto.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * SQLite store of the favourites and the auto-change albums with their photo paths. The tables
 * are created from res/raw/schema.sql.
 */
public class DbHelper {
    private static final String DB_NAME = "wallpapers.db";

    private final Context mContext;
    /**
     * Null until openDataBase() and again after close().
     */
    private SQLiteDatabase mDatabase;

    public DbHelper(Context context) {
        mContext = context;
    }

    /**
     * Only tests that the file exists, not that its tables were created.
     */
    public boolean checkDataBase() {
        return mContext.getDatabasePath(DB_NAME).exists();
    }

    public void createDataBase() throws IOException {
        // The whole schema is read into memory first so it can be split into statements, since
        // execSQL runs one statement per call.
        InputStream input = mContext.getResources().openRawResource(R.raw.schema);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            input.close();
        }
        SQLiteDatabase db = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        try {
            // Splitting on ';' leaves blank pieces, such as the text after the last statement,
            // which the trim test skips.
            for (String statement : out.toString("UTF-8").split(";")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } finally {
            // This handle is closed in every case; the working handle is opened separately by
            // openDataBase().
            db.close();
        }
    }

    public void openDataBase() throws IOException {
        mDatabase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        // The null check and reset make a second call, or a call before opening, do nothing.
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    public void deleteDatabase() {
        mContext.deleteDatabase(DB_NAME);
    }

    // Favourites

    public void insertLink(ImageItem item) {
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("url", item.getUrl());
        values.put("url_detail", item.getUrlDetail());
        mDatabase.insert("favorite", null, values);
    }

    // Row id of the favourite with this name, 0 when there is none
    public int checkLink(String name) {
        // The name is bound as a parameter, so quotes in it need no escaping; LIMIT 1 keeps just
        // the first match if a name was stored twice.
        Cursor cursor = mDatabase.rawQuery("SELECT id FROM favorite WHERE name = ? LIMIT 1", new String[]{name});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteLink(int rowId) {
        // Takes the row id that checkLink() returns, not the name.
        mDatabase.delete("favorite", "id = ?", new String[]{String.valueOf(rowId)});
    }

    public ArrayList<ImageItem> getLinkFavorite() {
        ArrayList<ImageItem> list = new ArrayList<>();
        // ORDER BY id returns favourites in the order they were added.
        Cursor cursor = mDatabase.rawQuery("SELECT name, url, url_detail FROM favorite ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.setName(cursor.getString(0));
                item.setUrl(cursor.getString(1));
                item.setUrlDetail(cursor.getString(2));
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // Albums

    public int insertAuto(AutoChangeItem item) {
        ContentValues values = autoValues(item);
        values.put("title", item.getTitle());
        // The new row id is returned, narrowed to int; SQLiteDatabase.insert gives -1 when the row
        // could not be added.
        return (int) mDatabase.insert("auto_change", null, values);
    }

    // The title is left as stored: the editor does not carry it
    public void updateAuto(AutoChangeItem item) {
        // Matches the row by item.getId(), so the item must come from getListAutoItem() or carry
        // the id insertAuto() returned.
        mDatabase.update("auto_change", autoValues(item), "id = ?", new String[]{String.valueOf(item.getId())});
    }

    public void updateStatusAuto(int id, boolean playing) {
        ContentValues values = new ContentValues();
        values.put("play_status", playing ? 1 : 0);
        mDatabase.update("auto_change", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void removeAuto(int id) {
        mDatabase.delete("auto_change", "id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<AutoChangeItem> getListAutoItem() {
        ArrayList<AutoChangeItem> list = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM auto_change ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                list.add(readAuto(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // The playing album, null when none is playing
    public AutoChangeItem getDataToAutoChange() {
        // Only one row is taken even if several have play_status 1.
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM auto_change WHERE play_status = ? LIMIT 1", new String[]{"1"});
        try {
            return cursor.moveToFirst() ? readAuto(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void insertPathAuto(String path, int autoId) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("auto_id", autoId);
        mDatabase.insert("auto_path", null, values);
    }

    public void removePathAuto(int autoId) {
        mDatabase.delete("auto_path", "auto_id = ?", new String[]{String.valueOf(autoId)});
    }

    public ArrayList<AutoChangeItem> getListPathAuto(int autoId) {
        ArrayList<AutoChangeItem> list = new ArrayList<>();
        // Each path is wrapped in an AutoChangeItem with nothing but path set; ORDER BY id keeps
        // the order the paths were inserted.
        Cursor cursor = mDatabase.rawQuery("SELECT path FROM auto_path WHERE auto_id = ? ORDER BY id",
                new String[]{String.valueOf(autoId)});
        try {
            while (cursor.moveToNext()) {
                AutoChangeItem item = new AutoChangeItem();
                item.setPath(cursor.getString(0));
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // Paths of the playing album in insertion order
    public ArrayList<String> getPathFile() {
        ArrayList<String> list = new ArrayList<>();
        // The join selects by play_status, so no album id is needed; paths of every album marked
        // playing are returned.
        Cursor cursor = mDatabase.rawQuery("SELECT p.path FROM auto_path p JOIN auto_change a ON p.auto_id = a.id"
                + " WHERE a.play_status = ? ORDER BY p.id", new String[]{"1"});
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Shared by insert and update; title is left out here so updateAuto() keeps the stored title,
     * and insertAuto() adds it itself.
     */
    private ContentValues autoValues(AutoChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("path", item.getPath());
        values.put("count", item.getCount());
        values.put("time", item.getTime());
        values.put("type_timer", item.getTypeTimer());
        values.put("random_order", item.getRandomOrder() ? 1 : 0);
        values.put("type_change", item.getTypeChange());
        values.put("play_status", item.getPlayStatus() ? 1 : 0);
        return values;
    }

    private AutoChangeItem readAuto(Cursor cursor) {
        AutoChangeItem item = new AutoChangeItem();
        // Columns are looked up by name, so the column order of SELECT * does not matter; a
        // missing column throws IllegalArgumentException.
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        item.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
        item.setTime(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
        item.setTypeTimer(cursor.getInt(cursor.getColumnIndexOrThrow("type_timer")));
        item.setRandomOrder(cursor.getInt(cursor.getColumnIndexOrThrow("random_order")) == 1);
        item.setTypeChange(cursor.getInt(cursor.getColumnIndexOrThrow("type_change")));
        item.setPlayStatus(cursor.getInt(cursor.getColumnIndexOrThrow("play_status")) == 1);
        return item;
    }
}
