/*
 * Stores one host address string in the HOST_TAB table, using the DbOpenHelper instance fetched in
 * the constructor. insertHost deletes every existing row before it inserts the new address, so a
 * successful call leaves exactly one row. getHost reads that row back and returns null when the
 * table is empty. Each method does nothing if the database is not open.
 */
package com.u6u.merchant.bargain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 主机地址
 *
 */
public class HostDao {

    public static final String TABLE_NAME = "HOST_TAB";
    public static final String COLUMN_NAME_ID = "ID";
    public static final String COLUMN_NAME_ADDRESS = "ADDRESS";

    private DbOpenHelper dbHelper;

    public HostDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存主机地址
     * 
     * @param address
     */
    public void insertHost(String address) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            //直接删除所有的之前的主机地址
            db.delete(TABLE_NAME, null, null);
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ADDRESS, address);
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * 获取主机地址
     * 
     * @return
     */
    public String getHost() {
        String address = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            StringBuffer sql = new StringBuffer();
            sql.append("select * from " + TABLE_NAME);
            Cursor cursor = db.rawQuery(sql.toString(), null);

            // The loop overwrites address on each row, so if several rows exist the last one the
            // cursor returns is the value kept.
            while (cursor.moveToNext()) {
                address = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS));
            }
            cursor.close();
        }
        return address;
    }

}
