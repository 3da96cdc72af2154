/*
 * Stores the category list in SQLite, ordered by a position column, together with the favorite and
 * hidden marks. save replaces the whole table inside one transaction. Before deleting, it reads
 * the stored rows so that each incoming category can take the marks stored under its id. saveMarks
 * rewrites just the two mark columns of one row, and load rebuilds the models in stored order.
 */
package com.caltador.latestnewsms.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltador.latestnewsms.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the server's categories on the device, in the server's order, with the user's marks:
 * favorite and hidden. A new list from the server keeps the marks of the categories it still has.
 */
public class CategoryDao {

    public static final String TABLE = "categories";
    /**
     * _id holds the category's own id, not an autoincrement value, because both saving and
     * saveMarks look rows up by it. position preserves the order of the list that was saved.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY, position INTEGER, title TEXT, image INTEGER, image_fname TEXT, "
            + "event INTEGER, item_group INTEGER, count INTEGER, is_favorite INTEGER, is_hidden INTEGER)";

    private final SQLiteDatabase db;

    public CategoryDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<CategoryModel> load() {
        List<CategoryModel> list = new ArrayList<>();
        // Ordering by position returns the categories in the order save received them.
        Cursor c = db.query(TABLE, null, null, null, null, null, "position");
        try {
            while (c.moveToNext()) {
                list.add(new CategoryModel(
                        c.getInt(c.getColumnIndexOrThrow("_id")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        c.getInt(c.getColumnIndexOrThrow("image")),
                        c.getString(c.getColumnIndexOrThrow("image_fname")),
                        c.getInt(c.getColumnIndexOrThrow("event")),
                        c.getInt(c.getColumnIndexOrThrow("item_group")),
                        c.getInt(c.getColumnIndexOrThrow("count")),
                        c.getInt(c.getColumnIndexOrThrow("is_favorite")),
                        c.getInt(c.getColumnIndexOrThrow("is_hidden"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Replaces the stored list with the given one; each category keeps the marks stored for its id.
     */
    public void save(List<CategoryModel> categories) {
        // Loaded before the delete, because the delete would otherwise discard the marks that are
        // carried over below.
        List<CategoryModel> stored = load();
        // The delete and all inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the previous list stays.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (int i = 0; i < categories.size(); i++) {
                CategoryModel category = categories.get(i);
                // A category with no stored match keeps whatever marks it arrived with. The check
                // compares every incoming category with every stored one, so the cost grows with
                // the product of the two list sizes.
                for (CategoryModel old : stored) {
                    if (old.getItemId() == category.getItemId()) {
                        // This writes into the caller's models, so after save the caller's list
                        // also carries the stored marks.
                        category.setFavoriteStatus(old.getFavoriteStatus());
                        category.setHiddenStatus(old.getHiddenStatus());
                    }
                }
                ContentValues values = new ContentValues();
                values.put("_id", category.getItemId());
                // The list index becomes the stored order; for example, the third category is
                // stored with position 2.
                values.put("position", i);
                values.put("title", category.getItemTitle());
                values.put("image", category.getItemImage());
                values.put("image_fname", category.getItemImageFile());
                values.put("event", category.getItemEvent());
                values.put("item_group", category.getItemGroup());
                values.put("count", category.getItemCount());
                values.put("is_favorite", category.getFavoriteStatus());
                values.put("is_hidden", category.getHiddenStatus());
                // If two categories share an id, the second insert breaks the primary key.
                // SQLiteDatabase.insert then returns -1 instead of throwing, and the first row is
                // kept.
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the favorite and hidden marks of one category. */
    public void saveMarks(CategoryModel category) {
        ContentValues values = new ContentValues();
        values.put("is_favorite", category.getFavoriteStatus());
        values.put("is_hidden", category.getHiddenStatus());
        // An id with no stored row updates nothing and reports no error.
        db.update(TABLE, values, "_id = ?", new String[]{Integer.toString(category.getItemId())});
    }
}
