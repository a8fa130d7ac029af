/*
 * Wraps one writable SQLite connection opened in the constructor. Every query builds its WHERE
 * from the same visibility rules, so counts, latest ids and pages agree on which rows a user sees.
 * Rows keep raw JSON text for sender, action and show properties, and fromCursor rebuilds an
 * InboxMessage from it, dropping text that is not valid JSON. insert works as an upsert keyed by
 * id.
 */
package com.syrimex.market.feature.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrimex.market.model.InboxMessage;
import com.syrimex.market.model.MessageSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Local store of the message centre (messages.db, table messages). Type 0 messages are system
 * messages that everyone sees; a signed-in user also sees type 1 and the rows addressed to him.
 * Deleting only sets statusDelete, so a deleted message is not fetched again. The caller closes
 * database when done.
 */
public final class MessageDao {
    /**
     * Rows per page; page n covers offsets (n-1)*20 to n*20-1.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Public so callers such as BadgeCounter can close it; the instance cannot be used after that.
     */
    public final SQLiteDatabase database;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 with an empty onUpgrade: a schema change needs both a new version number
            // and upgrade code, or existing installs keep the old table.
            super(context.getApplicationContext(), "messages.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // statusRead and statusDelete default to 0; the queries test !=1, so only the value 1
            // marks a row read or deleted.
            db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY, type INTEGER, receiver TEXT,"
                    + " statusRead INTEGER DEFAULT 0, statusDelete INTEGER DEFAULT 0, title TEXT, content TEXT,"
                    + " createTime TEXT, sender TEXT, actionType TEXT, actionProps TEXT, showProps TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public MessageDao(Context context) {
        database = new Helper(context).getWritableDatabase();
    }

    /** Stores a message; one already stored under its id keeps its read and delete flags. */
    public final void insert(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.id);
        values.put("type", message.type);
        values.put("receiver", message.receiver);
        values.put("title", message.title);
        values.put("content", message.content);
        values.put("createTime", message.createTime);
        values.put("sender", senderToJson(message.sender));
        values.put("actionType", message.actionType);
        values.put("actionProps", message.actionProps2);
        values.put("showProps", message.showProps);
        // update returns the number of rows changed, and 0 means the id is new; only then are the
        // message's own flags added before the insert.
        if (database.update("messages", values, "id=?", new String[]{String.valueOf(message.id)}) == 0) {
            values.put("statusRead", message.statusRead);
            values.put("statusDelete", message.statusDelete);
            database.insert("messages", null, values);
        }
    }

    public final void markDeleted(int id) {
        ContentValues values = new ContentValues();
        values.put("statusDelete", 1);
        // The row stays in the table, so the MAX(id) queries still include its id.
        database.update("messages", values, "id=?", new String[]{String.valueOf(id)});
    }

    public final int countUnreadForReceiver(String receiver) {
        // Same visibility as getReceiverMessagesPage, limited to unread rows.
        return count("(type=0 or type=1 or receiver=?) and statusRead!=1 and statusDelete!=1", new String[]{String.valueOf(receiver)});
    }

    public final int countUnreadSystemMessages() {
        return count("type=0 and statusRead!=1 and statusDelete!=1", null);
    }

    public final int countSystemMessages() {
        return count("type=0 and statusDelete!=1", null);
    }

    /** Newest system message id, the point the next sync continues from ("0" when none). */
    public final String getLatestSelfMessageId() {
        // Unlike the counts and pages, this does not filter on statusDelete, so a deleted row's id
        // still counts.
        return latestId("type=0", null);
    }

    public final String getLatestIdForReceiver(String receiver) {
        return latestId("type=0 or type=1 or receiver=?", new String[]{String.valueOf(receiver)});
    }

    /** Page (from 1) of the messages a signed-in user sees, newest first. */
    public final ArrayList<InboxMessage> getReceiverMessagesPage(String receiver, int page) {
        return page("(type=0 or type=1 or receiver=?) and statusDelete!=1", new String[]{String.valueOf(receiver)}, page);
    }

    /** Page (from 1) of system messages, newest first. */
    public final ArrayList<InboxMessage> getMessagesPage(int page) {
        return page("type=0 and statusDelete!=1", null, page);
    }

    private int count(String where, String[] args) {
        Cursor cursor = database.rawQuery("SELECT count(id) FROM messages WHERE " + where, args);
        try {
            // count(id) always yields one row, 0 when nothing matches.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String latestId(String where, String[] args) {
        Cursor cursor = database.rawQuery("SELECT MAX(id) FROM messages WHERE " + where, args);
        try {
            // Example: when rows with ids 5, 9 and 12 match, the result is "12".
            return cursor.moveToFirst() ? String.valueOf(cursor.getInt(0)) : "0";
        } finally {
            cursor.close();
        }
    }

    private ArrayList<InboxMessage> page(String where, String[] args, int page) {
        ArrayList<InboxMessage> list = new ArrayList<>();
        // Pages below 1 are clamped to the first. Example: page 3 gives offset 40 and the limit
        // "40,20", rows 41 to 60 in newest-first order.
        int offset = Math.max(0, page - 1) * PAGE_SIZE;
        // Newest here means highest id, not latest createTime.
        Cursor cursor = database.query("messages", null, where, args, null, null, "id DESC", offset + "," + PAGE_SIZE);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static InboxMessage fromCursor(Cursor cursor) {
        InboxMessage message = new InboxMessage();
        message.id = cursor.getInt(cursor.getColumnIndex("id"));
        message.type = cursor.getInt(cursor.getColumnIndex("type"));
        message.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
        message.statusRead = cursor.getInt(cursor.getColumnIndex("statusRead"));
        message.statusDelete = cursor.getInt(cursor.getColumnIndex("statusDelete"));
        message.title = cursor.getString(cursor.getColumnIndex("title"));
        message.content = cursor.getString(cursor.getColumnIndex("content"));
        message.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
        // Stored JSON text that is empty or malformed becomes null before the model parsers see
        // it.
        message.sender = MessageSender.fromJson(toJson(cursor.getString(cursor.getColumnIndex("sender"))));
        message.actionType = cursor.getString(cursor.getColumnIndex("actionType"));
        message.actionProps2 = cursor.getString(cursor.getColumnIndex("actionProps"));
        message.setPropsFromJson(toJson(message.actionProps2));
        message.showProps = cursor.getString(cursor.getColumnIndex("showProps"));
        message.parseShowProps(toJson(message.showProps));
        // actionUrl has no column of its own and is copied from actionType.
        message.actionUrl = message.actionType;
        return message;
    }

    private static JSONObject toJson(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String senderToJson(MessageSender sender) {
        if (sender == null) {
            return null;
        }
        try {
            // Builds the text that fromCursor later hands to MessageSender.fromJson; a null sender
            // or a JSONException leaves the sender column NULL.
            return new JSONObject().put("userId", sender.userId).put("accountType", sender.accountType)
                    .put("deviceName", sender.deviceName).put("nickName", sender.nickName)
                    .put("profileImageUrl", sender.profileImageUrl).put("userName", sender.userName).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
