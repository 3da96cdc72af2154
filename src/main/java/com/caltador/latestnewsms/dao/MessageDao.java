/*
 * Keeps the message data that lives on the device in four tables. Favorites are stored whole,
 * keyed by the message's id, and are added or removed as the favorite flag changes. The user's own
 * messages get a row id that becomes their id in the screens. Read marks and like/hate feedback
 * are keyed by message id. applyMarks overlays these tables onto any message list, including one
 * just built from favorites.
 */
package com.caltador.latestnewsms.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltador.latestnewsms.models.MessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the message screens keep on the device: favorite messages (whole, so that they show without
 * the server), the user's own messages, read marks and the user's like (1) or hate (0) of a message.
 */
public class MessageDao {

    /**
     * id is UNIQUE so that the CONFLICT_REPLACE in saveFavorite overwrites the existing row for a
     * message instead of adding a second one.
     */
    public static final String CREATE_FAVORITES = "CREATE TABLE favorites ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, lid INTEGER, language TEXT, cid INTEGER, "
            + "category TEXT, purity INTEGER, type INTEGER, content TEXT, content_2 TEXT, length INTEGER, "
            + "size INTEGER, likes INTEGER, hates INTEGER, favorites INTEGER, username TEXT)";
    public static final String CREATE_MY_MESSAGES = "CREATE TABLE my_messages ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content_id INTEGER, source TEXT, "
            + "category INTEGER, date TEXT, contribution TEXT, content TEXT)";
    public static final String CREATE_READ_MARKS = "CREATE TABLE read_marks (id INTEGER PRIMARY KEY)";
    public static final String CREATE_RATINGS = "CREATE TABLE ratings (id INTEGER PRIMARY KEY, feedback INTEGER)";

    private final SQLiteDatabase db;

    public MessageDao(SQLiteDatabase db) {
        this.db = db;
    }

    /** The favorites, the latest first, with their marks. */
    public ArrayList<MessageModel> loadFavorites() {
        ArrayList<MessageModel> messages = new ArrayList<>();
        // Newest _id first. A REPLACE removes the old row and inserts a new one with a fresh
        // autoincrement _id, so re-saving a favorite moves it to the front.
        Cursor c = db.query("favorites", null, null, null, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                messages.add(new MessageModel(c.getInt(c.getColumnIndexOrThrow("id")),
                        c.getInt(c.getColumnIndexOrThrow("lid")), c.getString(c.getColumnIndexOrThrow("language")),
                        c.getInt(c.getColumnIndexOrThrow("cid")), c.getString(c.getColumnIndexOrThrow("category")),
                        c.getInt(c.getColumnIndexOrThrow("purity")), c.getInt(c.getColumnIndexOrThrow("type")),
                        c.getString(c.getColumnIndexOrThrow("content")), c.getString(c.getColumnIndexOrThrow("content_2")),
                        c.getInt(c.getColumnIndexOrThrow("length")), c.getInt(c.getColumnIndexOrThrow("size")),
                        c.getInt(c.getColumnIndexOrThrow("likes")), c.getInt(c.getColumnIndexOrThrow("hates")),
                        c.getInt(c.getColumnIndexOrThrow("favorites")), c.getString(c.getColumnIndexOrThrow("username")),
                        2, 1, 0));
            }
        } finally {
            c.close();
        }
        // Sets the read and feedback values from their tables, and the favorite flag from the
        // favorites table.
        applyMarks(messages);
        return messages;
    }

    /** Keeps the message while it is marked favorite, and forgets it when it is not. */
    public void saveFavorite(MessageModel message) {
        // Unmarking deletes by message id; a message that was never stored deletes nothing.
        if (!message.isFavorite()) {
            db.delete("favorites", "id = ?", new String[]{Integer.toString(message.getId())});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("lid", message.getLanguageId());
        values.put("language", message.getLanguage());
        values.put("cid", message.getCategoryId());
        values.put("category", message.getCategory());
        values.put("purity", message.getPurity());
        values.put("type", message.getType());
        values.put("content", message.getContent());
        values.put("content_2", message.getContent2());
        values.put("length", message.getLength());
        values.put("size", message.getSize());
        values.put("likes", message.getLikeCount());
        values.put("hates", message.getHateCount());
        values.put("favorites", message.getFavoriteCount());
        values.put("username", message.getUsername());
        // Overwrites any row for the same id, so the stored copy holds the counts from the latest
        // save.
        db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The user's own messages, in the order they were made. */
    public ArrayList<MessageModel> loadMyMessages() {
        ArrayList<MessageModel> messages = new ArrayList<>();
        // Ascending _id returns the messages in the order they were inserted.
        Cursor c = db.query("my_messages", null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                messages.add(myMessage(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("title")),
                        c.getInt(c.getColumnIndexOrThrow("category")), c.getString(c.getColumnIndexOrThrow("contribution")),
                        c.getString(c.getColumnIndexOrThrow("content"))));
            }
        } finally {
            c.close();
        }
        return messages;
    }

    /** Returns the new message's row id. */
    public long addMyMessage(String title, int contentId, String source, int category, String date,
                             String contribution, String content) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content_id", contentId);
        values.put("source", source);
        values.put("category", category);
        values.put("date", date);
        values.put("contribution", contribution);
        values.put("content", content);
        // SQLiteDatabase.insert returns -1 when the insert fails, and the caller receives that
        // value as the id.
        return db.insert("my_messages", null, values);
    }

    /** A message of the user's own as the screens show it: posted, so that it takes no like or hate. */
    public static MessageModel myMessage(int dbId, String title, int category, String contribution, String content) {
        // Null content counts as length 0 and does not throw.
        int length = content == null ? 0 : content.length();
        MessageModel message = new MessageModel(dbId, 0, null, category, title, 0, 0, content, null, length, 0,
                0, 0, 0, contribution, 1, 0, 1);
        // The size is computed by the model from the content length, not read from storage.
        message.setSize(message.calculateMessageSize(length));
        return message;
    }

    public void saveRead(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // IGNORE keeps a message that is marked read twice as a single row.
        db.insertWithOnConflict("read_marks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void saveFeedback(int id, int feedback) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("feedback", feedback);
        // REPLACE keeps only the latest feedback for each id, 1 for like and 0 for hate.
        db.insertWithOnConflict("ratings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sets each message's favorite, read and feedback marks from what the device keeps. */
    public void applyMarks(List<MessageModel> messages) {
        for (MessageModel message : messages) {
            String[] id = {Integer.toString(message.getId())};
            // Each message costs three queries here, so applying marks to n messages runs 3n
            // queries.
            boolean favorite = count("SELECT COUNT(*) FROM favorites WHERE id = ?", id) > 0;
            if (favorite != message.isFavorite()) {
                // the server's count already holds this device's mark
                message.setFavorite(favorite);
                // For example, a message that arrives unfavorited with a count of 10, but is
                // stored here, becomes a favorite with a count of 9. One that arrives favorited
                // with 10, but is not stored, becomes unfavorited with 11.
                message.setFavoriteCount(message.getFavoriteCount() + (favorite ? -1 : 1));
            }
            message.setRead(count("SELECT COUNT(*) FROM read_marks WHERE id = ?", id) > 0);
            Cursor c = db.rawQuery("SELECT feedback FROM ratings WHERE id = ?", id);
            try {
                // When no rating row exists, the feedback is 2, a value distinct from the 1 and 0
                // that saveFeedback records.
                message.setFeedback(c.moveToFirst() ? c.getInt(0) : 2);
            } finally {
                c.close();
            }
        }
    }

    private long count(String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            // COUNT(*) always returns one row, so the 0 fallback applies only to an empty cursor.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
