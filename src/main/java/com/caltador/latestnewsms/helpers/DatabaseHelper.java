/*
 * Owns the SQLite file latestnewsms.db and creates all the DAO tables in it on first open.
 * getInstance hands out one helper per application object.
 */
package com.caltador.latestnewsms.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltador.latestnewsms.dao.CategoryDao;
import com.caltador.latestnewsms.dao.MessageDao;
import com.caltador.latestnewsms.dao.SettingsDao;

/**
 * The app's own database on the device. One instance serves the whole process.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "latestnewsms.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;

    /**
     * One helper for each application object, so that a new one (as each test makes) opens its
     * own files.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Compares by identity: a different application object closes the old helper and replaces
        // it, so each application gets its own helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            // The application context is what gets stored, never an activity, and it is what the
            // next call compares against.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; all tables are created together in this one
        // call.
        db.execSQL(SettingsDao.CREATE_TABLE);
        // the categories of the main screen
        db.execSQL(CategoryDao.CREATE_TABLE);
        // the message screens
        db.execSQL(MessageDao.CREATE_FAVORITES);
        db.execSQL(MessageDao.CREATE_MY_MESSAGES);
        db.execSQL(MessageDao.CREATE_READ_MARKS);
        db.execSQL(MessageDao.CREATE_RATINGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
