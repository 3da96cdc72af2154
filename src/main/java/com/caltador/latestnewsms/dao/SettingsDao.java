/*
 * Saves and restores the app's single SettingsModel as row 1 of the settings table. load starts
 * from a new model, so its defaults apply whenever no row exists yet. Each column is then copied
 * through the matching setter. save writes every field with CONFLICT_REPLACE, which inserts the
 * row the first time and overwrites it after that. Any field added to the model needs a column in
 * CREATE_TABLE and a line in both load and save.
 */
package com.caltador.latestnewsms.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltador.latestnewsms.models.SettingsModel;

/**
 * Keeps the one SettingsModel of the app in a single row of the settings table. Until the first
 * save there is no row, and load gives the model's defaults.
 */
public class SettingsDao {

    public static final String TABLE = "settings";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY, language TEXT, family_filter INTEGER, purity INTEGER, "
            + "theme INTEGER, sort INTEGER, text_align INTEGER, text_style INTEGER, text_size INTEGER, "
            + "auto_read INTEGER, auto_expand INTEGER, animation INTEGER, nav_bar INTEGER, "
            + "default_group INTEGER, images INTEGER, fullscreen INTEGER)";
    /**
     * A fixed key keeps the table to at most one row.
     */
    private static final int ROW_ID = 1;

    private final SQLiteDatabase db;

    public SettingsDao(SQLiteDatabase db) {
        this.db = db;
    }

    public SettingsModel load() {
        // The defaults here survive only when the query below finds no row.
        SettingsModel model = new SettingsModel();
        Cursor c = db.query(TABLE, null, "_id = ?", new String[]{Integer.toString(ROW_ID)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                // getColumnIndexOrThrow throws on a database whose table predates a newly added
                // column, so new columns need the table recreated or altered.
                model.setLanguage(c.getString(c.getColumnIndexOrThrow("language")));
                model.setFamilyFilter(c.getInt(c.getColumnIndexOrThrow("family_filter")));
                model.setPurity(c.getInt(c.getColumnIndexOrThrow("purity")));
                model.setTheme(c.getInt(c.getColumnIndexOrThrow("theme")));
                model.setSort(c.getInt(c.getColumnIndexOrThrow("sort")));
                model.setTextAlign(c.getInt(c.getColumnIndexOrThrow("text_align")));
                model.setTextStyle(c.getInt(c.getColumnIndexOrThrow("text_style")));
                model.setTextSize(c.getInt(c.getColumnIndexOrThrow("text_size")));
                model.setAutoRead(c.getInt(c.getColumnIndexOrThrow("auto_read")));
                model.setAutoExpand(c.getInt(c.getColumnIndexOrThrow("auto_expand")));
                model.setAnimation(c.getInt(c.getColumnIndexOrThrow("animation")));
                model.setNavBar(c.getInt(c.getColumnIndexOrThrow("nav_bar")));
                model.setDefaultGroup(c.getInt(c.getColumnIndexOrThrow("default_group")));
                model.setLoadImages(c.getInt(c.getColumnIndexOrThrow("images")));
                model.setFullscreenMode(c.getInt(c.getColumnIndexOrThrow("fullscreen")));
            }
        } finally {
            c.close();
        }
        return model;
    }

    public void save(SettingsModel model) {
        ContentValues values = new ContentValues();
        // Always the same _id, so the REPLACE below overwrites the one row instead of adding rows.
        values.put("_id", ROW_ID);
        values.put("language", model.getLanguage());
        values.put("family_filter", model.getFamilyFilter());
        values.put("purity", model.getPurity());
        values.put("theme", model.getTheme());
        values.put("sort", model.getSort());
        values.put("text_align", model.getTextAlign());
        values.put("text_style", model.getTextStyle());
        values.put("text_size", model.getTextSize());
        values.put("auto_read", model.getAutoRead());
        values.put("auto_expand", model.getAutoExpand());
        values.put("animation", model.getAnimation());
        values.put("nav_bar", model.getNavBar());
        values.put("default_group", model.getDefaultGroup());
        values.put("images", model.getLoadImages());
        values.put("fullscreen", model.getFullscreenMode());
        // REPLACE rewrites the whole row, so any column not put above would be stored as NULL.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
