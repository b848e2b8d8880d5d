/*
 * Stores the chat rows of every group in one SQLite table. save appends a row, and getAll(grup)
 * reads one group's rows back in the order they were saved. The static store is shared by all
 * instances and must be set by init before either of them runs; PolresApplication does this at
 * start.
 */
package arek.malang.polresapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One chat row of a group, stored in SQLite; init(Context) opens the store once for the app.
 */
public class ChatMessage {
    /**
     * Null until init runs, so calling save or getAll before then throws NullPointerException.
     */
    private static Store store;
    private String content;
    private boolean isMine;
    private boolean isImage;
    private String lat;
    private String lng;
    private String time;
    /**
     * Group key: getAll returns only the rows whose grup equals its argument.
     */
    private int grup;

    public ChatMessage() {
    }

    public ChatMessage(String content, boolean isMine, boolean isImage) {
        this.content = content;
        this.isMine = isMine;
        this.isImage = isImage;
    }

    public static void init(Context context) {
        store = new Store(context);
    }

    public static ArrayList<ChatMessage> getAll(int grup) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        // The group is a bound parameter, and ORDER BY _id, an autoincrement key, gives insertion
        // order. For example, with rows saved to groups 2, 1 and 2, getAll(2) returns the first
        // and the third.
        Cursor cursor = store.getReadableDatabase().rawQuery(
                "SELECT content, is_mine, is_image, lat, lng, time FROM chat_message WHERE grup = ? ORDER BY _id",
                new String[]{String.valueOf(grup)});
        while (cursor.moveToNext()) {
            // The booleans come back as INTEGER, and only the value 1 reads as true.
            ChatMessage message = new ChatMessage(cursor.getString(0), cursor.getInt(1) == 1, cursor.getInt(2) == 1);
            message.lat = cursor.getString(3);
            message.lng = cursor.getString(4);
            message.time = cursor.getString(5);
            // grup is not in the select list, so it is filled in from the argument.
            message.grup = grup;
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // ContentValues stores the Boolean as 1 or 0, which getAll turns back into a boolean.
        values.put("is_mine", isMine);
        values.put("is_image", isImage);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("time", time);
        values.put("grup", grup);
        // Every call adds a new row, so saving the same object twice lists it twice. insert
        // reports failure by returning -1 rather than by throwing.
        store.getWritableDatabase().insert("chat_message", null, values);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getGrup() {
        return grup;
    }

    public void setGrup(int grup) {
        this.grup = grup;
    }

    private static class Store extends SQLiteOpenHelper {

        Store(Context context) {
            // Database file name, no cursor factory and schema version 1.
            super(context, "polresapp.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL("CREATE TABLE chat_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, "
                    + "is_mine INTEGER, is_image INTEGER, lat TEXT, lng TEXT, time TEXT, grup INTEGER)");
        }

        /**
         * Called only when the version passed to the constructor is higher than the stored one;
         * here it is fixed at 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
