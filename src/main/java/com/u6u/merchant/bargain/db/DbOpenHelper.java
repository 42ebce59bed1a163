package com.u6u.merchant.bargain.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，保存主机地址（HostDao）
 *
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bargain.db";
    private static final int DATABASE_VERSION = 1;

    private static final String HOST_TABLE_CREATE = "CREATE TABLE " + HostDao.TABLE_NAME + " ("
            + HostDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + HostDao.COLUMN_NAME_ADDRESS + " TEXT);";

    private static DbOpenHelper instance;

    private final Context appContext;

    private DbOpenHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * The one instance of the running application.
     */
    public synchronized static DbOpenHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DbOpenHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HOST_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
