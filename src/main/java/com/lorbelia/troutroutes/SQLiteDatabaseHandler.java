/*
 * Keeps the list of offline map entries in a local SQLite database named "LocalData", in one
 * table, OfflineMaps, that holds a name, a base layer, a tile count and a bounding box. addItem
 * inserts a row, getAllitems reads every row back into OfflineMapItem objects by column position,
 * and the two delete methods remove rows by name or clear the table. An upgrade drops the table
 * and rebuilds it empty, so saved entries do not survive a version change.
 */
package com.lorbelia.troutroutes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbelia.troutroutes.annotations.OfflineMapItem;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDatabaseHandler extends SQLiteOpenHelper {

    public SQLiteDatabaseHandler(Context context) {
        // Raising the version number 1 makes SQLiteOpenHelper call onUpgrade the next time the
        // database is opened.
        super(context, "LocalData", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL statement to create the offline maps table
        String CREATE_OFFLINE_MAPS_TABLE = "CREATE TABLE OfflineMaps ( " +
                "id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "baseLayer INTEGER, " +
                "tileCount INTEGER, " +
                "xmax REAL, " +
                "xmin REAL, " +
                "ymax REAL, " +
                "ymin REAL)";
        // id INTEGER PRIMARY KEY aliases the rowid, so addItem's inserts, which give no id, get a
        // new one each time. Nothing makes name unique.
        db.execSQL(CREATE_OFFLINE_MAPS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored entry before onCreate builds it again.
        db.execSQL("DROP TABLE IF EXISTS OfflineMaps");
        onCreate(db);
    }

    void addItem(OfflineMapItem item){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name",item.getName());
        values.put("baseLayer",item.getbaseLayer());
        values.put("tileCount",item.gettileCount());
        values.put("xmax",item.getxmax());
        values.put("xmin",item.getxmin());
        values.put("ymax",item.getymax());
        values.put("ymin",item.getymin());

        // insert returns -1 on failure and that result is ignored here. Adding the same name twice
        // creates two rows.
        db.insert("OfflineMaps",null, values);
        db.close();
    }

    // Getting all items
    public List<OfflineMapItem> getAllitems() {
        List<OfflineMapItem> itemList = new ArrayList<OfflineMapItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM OfflineMaps";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                OfflineMapItem item = new OfflineMapItem();
                // The indexes rely on SELECT * returning columns in CREATE TABLE order; index 0,
                // the id, is skipped and never set on the item.
                item.setName(cursor.getString(1));
                item.setbaseLayer(cursor.getInt(2));
                item.settileCount(cursor.getInt(3));
                item.setxmax(cursor.getDouble(4));
                item.setxmin(cursor.getDouble(5));
                item.setymax(cursor.getDouble(6));
                item.setymin(cursor.getDouble(7));

                // Adding item to list
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the database handle is left open, unlike in the write
        // methods.
        cursor.close();

        // return item list
        return itemList;
    }

    // Deleting single item by name
    public void deleteItem(OfflineMapItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that name, so all duplicates go at once. String.valueOf turns a
        // null name into the text "null", which then only matches a row literally named that.
        db.delete("OfflineMaps", "name = ?",
                new String[] { String.valueOf(item.getName()) });
        db.close();
    }

    // Deleting all items
    public void deleteAllitems() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete("OfflineMaps", null, null);
        db.close();
    }
}
