/*
 * Stores chat messages locally in one SQLite table named Chat, in the file dating_chat.db, through
 * SQLiteOpenHelper. addChat flattens a MessageData into ContentValues, mostly as text, and
 * getAllChat reads every row back into MessageData objects. updateChat rewrites a row found by its
 * local key, deleteChat removes one row and deleteTable removes all rows. message_local_key is the
 * primary key and the only column these methods search by. Each method opens the database itself;
 * addChat and getAllChat close it before returning, while deleteChat, updateChat and deleteTable
 * leave it open.
 */
package com.tellevo.meet.people.dating.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellevo.meet.people.dating.ApiModels.MessageData;

import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteOpenHelper{

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops the
     * table and discards every stored message.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "dating_chat.db";

    private static final String TABLE_CHAT = "Chat";
    private static final String COLUMN_MESSAGE_ID = "id";
    private static final String COLUMN_CHAT_MESSAGE_TO = "message_to";
    private static final String COLUMN_CHAT_MESSAGE_BY = "message_by";
    private static final String COLUMN_CHAT_MESSAGE = "message";
    private static final String COLUMN_CHAT_MESSAGE_FILES = "message_files";
    private static final String COLUMN_CHAT_MESSAGE_TYPE = "message_type";
    private static final String COLUMN_CHAT_MESSAGE_ID = "message_id";
    private static final String COLUMN_CHAT_ID = "chat_id";
    private static final String COLUMN_CHAT_LOCALTIME = "localtime";
    private static final String COLUMN_CHAT_STATUS = "status";
    private static final String COLUMN_CHAT_MESSAGE_DELETED_BY = "message_deleted_by";
    private static final String COLUMN_CHAT_CREATED_DATE = "created_date";
    private static final String COLUMN_CHAT_MESSAGE_LOCAL_KEY = "message_local_key";
    private static final String COLUMN_CHAT_BASE_URL = "base_url";
    private static final String COLUMN_CHAT_SUCCESS_SEND = "success_send";
    private static final String COLUMN_CHAT_FAILED_SEND = "failed_send";





    /**
     * Every column except the two flags is TEXT, so numbers are kept as decimal strings.
     * message_local_key is the primary key, so a second row with the same key is refused. There
     * are no columns for the sender and receiver usernames.
     */
    private String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT + " ( " +
            COLUMN_CHAT_MESSAGE_LOCAL_KEY + " TEXT PRIMARY KEY, " +
            COLUMN_MESSAGE_ID + " TEXT, " + COLUMN_CHAT_MESSAGE_TO +
            " TEXT, " + COLUMN_CHAT_MESSAGE_BY + " TEXT, " +
            COLUMN_CHAT_MESSAGE + " TEXT, " +
            COLUMN_CHAT_MESSAGE_FILES + " TEXT, " +
            COLUMN_CHAT_MESSAGE_TYPE + " TEXT, " +
            COLUMN_CHAT_MESSAGE_ID + " TEXT, " +
            COLUMN_CHAT_ID + " TEXT, " +
            COLUMN_CHAT_LOCALTIME + " TEXT, " +
            COLUMN_CHAT_STATUS + " TEXT, "+
            COLUMN_CHAT_MESSAGE_DELETED_BY + " TEXT, "+
            COLUMN_CHAT_CREATED_DATE + " TEXT , " +
            COLUMN_CHAT_BASE_URL + " TEXT , " +
            COLUMN_CHAT_SUCCESS_SEND + " INTEGER ," +
            COLUMN_CHAT_FAILED_SEND + " INTEGER " +
            " )";

    private String DROP_CHAT_TABLE = "DROP TABLE IF EXISTS " + TABLE_CHAT;


    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, during the first getWritableDatabase
        // or getReadableDatabase call.
        db.execSQL(CREATE_CHAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping first lets CREATE TABLE succeed on an existing file, and no rows are carried
        // over to the new version.
        db.execSQL(DROP_CHAT_TABLE);
        onCreate(db);
    }

    //Insert a message into the local SQLite database
    public void addChat(MessageData chatData) {
        SQLiteDatabase db = this.getWritableDatabase(); // Database object

        ContentValues values = new ContentValues();
        // String.valueOf turns a null local key into the text "null", which then acts as that
        // row's primary key.
        values.put(COLUMN_CHAT_MESSAGE_LOCAL_KEY, String.valueOf(chatData.getMessageLocalKey()));
        // A missing id or deleted-by value is stored as NULL, not as the text "null".
        values.put(COLUMN_MESSAGE_ID, chatData.getId() == null ? null : String.valueOf(chatData.getId()));
        // messageTo, messageBy, messageType, chatId and status also go through String.valueOf, so
        // a null here is stored as the text "null", not SQL NULL.
        values.put(COLUMN_CHAT_MESSAGE_TO, String.valueOf(chatData.getMessageTo()));
        values.put(COLUMN_CHAT_MESSAGE_BY, String.valueOf(chatData.getMessageBy()));
        values.put(COLUMN_CHAT_MESSAGE, chatData.getMessage());
        values.put(COLUMN_CHAT_MESSAGE_FILES, chatData.getMessageFiles());
        values.put(COLUMN_CHAT_MESSAGE_TYPE, String.valueOf(chatData.getMessageType()));
        values.put(COLUMN_CHAT_MESSAGE_ID, chatData.getMessageId());
        values.put(COLUMN_CHAT_ID, String.valueOf(chatData.getChatId()));
        values.put(COLUMN_CHAT_LOCALTIME, chatData.getLocaltime());
        values.put(COLUMN_CHAT_STATUS, String.valueOf(chatData.getStatus()));
        values.put(COLUMN_CHAT_MESSAGE_DELETED_BY, chatData.getMessageDeletedBy() == null ? null : String.valueOf(chatData.getMessageDeletedBy()));
        values.put(COLUMN_CHAT_CREATED_DATE, chatData.getCreatedDate());
        values.put(COLUMN_CHAT_BASE_URL, chatData.getBaseUrl());


        // Flags are stored as 1 or 0 in INTEGER columns.
        if(chatData.isSuccessSend()) {
            values.put(COLUMN_CHAT_SUCCESS_SEND, 1);
        } else {
            values.put(COLUMN_CHAT_SUCCESS_SEND, 0);
        }

        if(chatData.isFailed()) {
            values.put(COLUMN_CHAT_FAILED_SEND, 1);
        } else {
            values.put(COLUMN_CHAT_FAILED_SEND, 0);
        }

        // insert returns -1 instead of throwing when SQLite rejects the row, for example on a
        // duplicate local key, and addChat does not pass that result on.
        db.insert(TABLE_CHAT, null, values);
        db.close(); // Closing database connection
    }

    //Fetch all stored messages
    public List<MessageData> getAllChat() {
        List<MessageData> lstChat = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cur = db.rawQuery("select * from " + TABLE_CHAT, null);
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cur.moveToFirst()) {
            do {
                //Map the current row onto a MessageData object

                MessageData chat = new MessageData();

                chat.setMessageLocalKey(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_LOCAL_KEY)));
                // Only id and message_deleted_by are checked with isNull, matching addChat's NULL
                // for those two. The other Integer columns go straight to Integer.valueOf and must
                // hold decimal text such as "42".
                chat.setId(cur.isNull(cur.getColumnIndex(COLUMN_MESSAGE_ID)) ? null : Integer.valueOf(cur.getString(cur.getColumnIndex(COLUMN_MESSAGE_ID))));
                chat.setMessageTo(Integer.valueOf(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_TO))));
                chat.setMessageBy(Integer.valueOf(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_BY))));
                chat.setMessage(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE)));
                chat.setMessageFiles(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_FILES)));
                chat.setMessageType(Integer.valueOf(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_TYPE))));
                chat.setMessageId(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_ID)));
                chat.setChatId(Integer.valueOf(cur.getString(cur.getColumnIndex(COLUMN_CHAT_ID))));
                chat.setLocaltime(cur.getString(cur.getColumnIndex(COLUMN_CHAT_LOCALTIME)));
                chat.setStatus(Integer.valueOf(cur.getString(cur.getColumnIndex(COLUMN_CHAT_STATUS))));
                chat.setMessageDeletedBy(cur.isNull(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_DELETED_BY)) ? null : Integer.valueOf(cur.getString(cur.getColumnIndex(COLUMN_CHAT_MESSAGE_DELETED_BY))));
                chat.setCreatedDate(cur.getString(cur.getColumnIndex(COLUMN_CHAT_CREATED_DATE)));
                chat.setBaseUrl(cur.getString(cur.getColumnIndex(COLUMN_CHAT_BASE_URL)));
                // Only a stored 1 counts as true; 0 or any other value gives false.
                int sucessSend = cur.getInt(cur.getColumnIndex(COLUMN_CHAT_SUCCESS_SEND));
                int failedSend = cur.getInt(cur.getColumnIndex(COLUMN_CHAT_FAILED_SEND));

                if(sucessSend == 1) {
                    chat.setSuccessSend(true);
                } else {
                    chat.setSuccessSend(false);
                }

                if(failedSend == 1) {
                    chat.setFailed(true);
                } else {
                    chat.setFailed(false);
                }
                lstChat.add(chat);
            } while (cur.moveToNext());
        }
        // The cursor is closed before the database that produced it.
        cur.close();
        db.close();
        return lstChat;
    }

    /**
     * Returns how many rows were deleted: 1 when the key exists and 0 otherwise, since the key is
     * the primary key. The database is left open.
     */
    public Integer deleteChat(String localKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete(TABLE_CHAT,
                COLUMN_CHAT_MESSAGE_LOCAL_KEY + " = ?",
                new String[] { localKey });

    }

    /**
     * Overwrites the row holding messageData's local key with its current fields. status,
     * message_deleted_by and created_date are left out, so they keep what addChat wrote. Here a
     * null id goes through String.valueOf and is stored as the text "null".
     */
    public boolean updateChat(MessageData messageData) {
        SQLiteDatabase db = this.getWritableDatabase(); // Database object

        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGE_ID, String.valueOf(messageData.getId()));
        values.put(COLUMN_CHAT_MESSAGE_TO, String.valueOf(messageData.getMessageTo()));
        values.put(COLUMN_CHAT_MESSAGE_BY, String.valueOf(messageData.getMessageBy()));
        values.put(COLUMN_CHAT_MESSAGE, messageData.getMessage());
        values.put(COLUMN_CHAT_MESSAGE_FILES, messageData.getMessageFiles());
        values.put(COLUMN_CHAT_MESSAGE_TYPE, String.valueOf(messageData.getMessageType()));
        values.put(COLUMN_CHAT_MESSAGE_ID, messageData.getMessageId());
        values.put(COLUMN_CHAT_ID, String.valueOf(messageData.getChatId()));
        values.put(COLUMN_CHAT_LOCALTIME, messageData.getLocaltime());
        values.put(COLUMN_CHAT_BASE_URL, messageData.getBaseUrl());

        if(messageData.isSuccessSend()) {
            values.put(COLUMN_CHAT_SUCCESS_SEND, 1);
        } else {
            values.put(COLUMN_CHAT_SUCCESS_SEND, 0);
        }

        if(messageData.isFailed()) {
            values.put(COLUMN_CHAT_FAILED_SEND, 1);
        } else {
            values.put(COLUMN_CHAT_FAILED_SEND, 0);
        }

        // The count of updated rows is not used and the method returns true either way, so the
        // result does not show whether any row matched.
        db.update(TABLE_CHAT, values, COLUMN_CHAT_MESSAGE_LOCAL_KEY + " = ?",new String[] { messageData.getMessageLocalKey() });

        return true;
    }

    /**
     * Empties the table but keeps its schema, and the database is not closed here.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_CHAT);
    }
}
