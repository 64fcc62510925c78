/*
 * Keeps router push messages and per-router indicator flags in a local SQLite database of two
 * tables: pushmsg, keyed by a unique msgid, and indicator, one row per mac. Each public method
 * gets a database from the helper and closes it before returning; the helper counts opens and
 * shuts the connection only when the count falls back to zero, so overlapping calls on one
 * PushMsgDb share a connection. saveMsg skips a msgid already stored, clears the bootup flag of
 * older messages of the same update event and, for firmware and plug-in events, raises that
 * router's indicator before inserting. getBootupMessages reads bootup messages back, and the
 * is*IndicatorOn methods report the flags.
 */
package com.jaltatia.cloudrouter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PushMsgDb {

    /**
     * Projection for isMsgIdExist, where only whether a row comes back matters.
     */
    private static final String[] PUSHMSG_COLUMNS = {"id", "msgid", "bootup", "mac", "time", "content", "encode", "event", "eventType"};
    /**
     * Projection for the indicator lookups, which likewise only test for a row.
     */
    private static final String[] INDICATOR_COLUMNS = {"id", "mac", "market_indicator", "setting_indicator"};

    /**
     * Created per PushMsgDb, so the open counts of separate instances are independent.
     */
    private PushMsgDbHelper dbHelper;

    public PushMsgDb(
            Context ctx) {
        this.dbHelper = new PushMsgDbHelper(ctx);
    }

    /**
     * Upserts the setting flag for mac: updates the existing row, otherwise inserts one. Only
     * setting_indicator is written, so a new row leaves market_indicator NULL, which
     * isMarketIndicatorOn treats as off. A null or empty mac is ignored without opening the
     * database.
     */
    private void saveSettingIndicator(String mac, int isOpen) {
        if (mac == null || mac.length() == 0) {
            return;
        }
        // Any nonzero value is stored as 1, e.g. 5 becomes 1.
        isOpen = (isOpen == 0) ? 0 : 1;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String whereStr = "mac=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = mac;

        // Check if mac exist in database
        Cursor cursor = null;

        // The row lookup picks update or insert; mac is UNIQUE in the schema, so an insert here
        // never adds a second row for a mac.
        cursor = db.query("indicator", INDICATOR_COLUMNS, whereStr, whereArgs, null, null, null);

        // Update the record, or add a new one
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("setting_indicator", isOpen);
                db.update("indicator", values, whereStr, whereArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put("mac", mac);
                values.put("setting_indicator", isOpen);
                db.insert("indicator", null, values);
            }
            cursor.close();
        }
        // Pairs with the getWritableDatabase above to keep the helper's open count balanced.
        this.dbHelper.close();
    }

    /**
     * Clears bootup on every newApp message of every router, as the filter has no mac.
     */
    public void resetNewAppBootup() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bootup", 0);
        String whereStr = "event='newApp'";
        db.update("pushmsg", values, whereStr, null);
        this.dbHelper.close();
    }

    /**
     * Mirror of saveSettingIndicator for market_indicator: nonzero isOpen becomes 1, a new row
     * leaves setting_indicator NULL, and a null or empty mac is ignored.
     */
    public void saveMarketIndicator(String mac, int isOpen) {
        if (mac == null || mac.length() == 0) {
            return;
        }
        isOpen = (isOpen == 0) ? 0 : 1;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String whereStr = "mac=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = mac;

        // Check if mac exist in database
        Cursor cursor = null;
        cursor = db.query("indicator", INDICATOR_COLUMNS, whereStr, whereArgs, null, null, null);

        // Update the record, or add a new one
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("market_indicator", isOpen);
                db.update("indicator", values, whereStr, whereArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put("mac", mac);
                values.put("market_indicator", isOpen);
                db.insert("indicator", null, values);
            }
            cursor.close();
        }
        this.dbHelper.close();
    }

    public void setSettingIndicator(String mac, boolean isOpen) {
        saveSettingIndicator(mac, isOpen ? 1 : 0);
    }

    /**
     * Returns false when the msgid is already stored or the insert fails, true once a row is
     * added.
     */
    public boolean saveMsg(AppPushMsgBroadcastEntity msg) {
        // Check if msgid exist in database
        if (isMsgIdExist(msg)) { // Means entity exist already
            return false;
        }
        // Add new record
        ContentValues values = new ContentValues();
        values.put("msgid", msg.msgId);
        values.put("mac", msg.mac);
        values.put("time", msg.time);
        values.put("popup", msg.popup);
        values.put("bootup", msg.bootup);
        values.put("messagebar", msg.messageBar);
        values.put("content", msg.content);
        values.put("encode", msg.encode);
        values.put("event", msg.event);
        values.put("eventType", msg.eventType);

        // On update events, clear the bootup flag of earlier messages of the same event
        if (msg.event.compareTo("newApp") == 0) {
            // The resets run before the insert because their filters match every row of the event,
            // which would otherwise include the new message and clear its own bootup.
            resetNewAppBootup();
            // A new app version sets the update flag through PreferenceHelper and raises no router
            // indicator.
            PreferenceHelper.setHasAppUpdate(true);
        } else if (msg.event.compareTo("newFirmware") == 0) {
            resetNewFirmwareBootup(msg.mac);
            // Firmware news lights the settings indicator of that router.
            saveSettingIndicator(msg.mac, 1);
        } else if (msg.event.compareTo("newPlugIn") == 0) {
            resetNewPluginBootup(msg.mac);
            // Plug-in news lights the market indicator of that router.
            saveMarketIndicator(msg.mac, 1);
        }

        // Insert into database
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, including a msgid that breaks the UNIQUE
        // constraint, which the check below reads as failure.
        long rowId = db.insert("pushmsg", null, values);
        boolean success = false;
        String className = PushMsgDb.class.getName();
        if (rowId > 0) {    // row id is starts from 1
            success = true;
            LogUtil.debugWithTag(className, "Insert msg databse success row " + rowId + " msg " + msg.toString());
        } else {
            LogUtil.debugWithTag(className, "Insert msg databse failed row " + rowId + " msgId " + msg.msgId);
        }

        this.dbHelper.close();
        return success;
    }

    /**
     * True only when the mac's row has setting_indicator exactly 1; NULL or 0, no row, or a null
     * or empty mac give false.
     */
    public boolean isSettingIndicatorOn(String mac) {
        boolean isExist = false;

        if (mac == null || mac.length() == 0) {
            return isExist;
        }

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String[] args = new String[1];
        args[0] = mac;
        String query = "setting_indicator=1 AND mac=?";     // Read the unread indicators
        Cursor cursor = null;
        cursor = db.query("indicator", INDICATOR_COLUMNS, query, args, null, null, null);

        // Want to check if there is an unread record
        if ((cursor != null) && cursor.moveToFirst()) {
            isExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        this.dbHelper.close();
        return isExist;
    }

    public void setMarketIndicator(String mac, boolean isOpen) {
        saveMarketIndicator(mac, isOpen ? 1 : 0);
    }

    /**
     * Matches on msgid alone, whatever the mac.
     */
    public boolean isMsgIdExist(AppPushMsgBroadcastEntity msg) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String[] args = new String[1];
        args[0] = msg.msgId;
        boolean isExist = false;

        Cursor cursor = null;

        cursor = db.query("pushmsg", PUSHMSG_COLUMNS, "msgid=?", args, null, null, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            isExist = true;
            LogUtil.debugWithTag(PushMsgDb.class.getName(), "isMsgIdExist true " + " msgId " + msg.msgId);
        }
        if (cursor != null) {
            cursor.close();
        }

        this.dbHelper.close();
        return isExist;
    }

    /**
     * Messages still marked bootup, in the order they were stored. A null mac gives those of every
     * router. Returns null when there is none, which callers read as nothing to show.
     */
    public ArrayList<AppPushMsgBroadcastEntity> getBootupMessages(String mac) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String query = "bootup=1";
        String[] args = null;
        if (mac != null) {
            query = "bootup=1 AND mac=?";
            args = new String[1];
            args[0] = mac;
        }
        // Created on the first row only, so an empty result stays null rather than an empty list.
        ArrayList<AppPushMsgBroadcastEntity> messages = null;
        Cursor cursor = null;

        // A null projection returns every column, so popup and messagebar can be read below too.
        cursor = db.query("pushmsg", null, query, args, null, null, "id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (messages == null) {
                    messages = new ArrayList<AppPushMsgBroadcastEntity>();
                }
                AppPushMsgBroadcastEntity msg = new AppPushMsgBroadcastEntity();
                msg.msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                msg.mac = cursor.getString(cursor.getColumnIndex("mac"));
                msg.time = cursor.getString(cursor.getColumnIndex("time"));
                msg.popup = cursor.getInt(cursor.getColumnIndex("popup"));
                msg.bootup = cursor.getInt(cursor.getColumnIndex("bootup"));
                msg.messageBar = cursor.getInt(cursor.getColumnIndex("messagebar"));
                msg.content = cursor.getString(cursor.getColumnIndex("content"));
                msg.encode = cursor.getString(cursor.getColumnIndex("encode"));
                msg.event = cursor.getString(cursor.getColumnIndex("event"));
                msg.eventType = cursor.getString(cursor.getColumnIndex("eventType"));
                messages.add(msg);
            }
            cursor.close();
        }
        this.dbHelper.close();
        return messages;
    }

    /**
     * Mirror of isSettingIndicatorOn for market_indicator.
     */
    public boolean isMarketIndicatorOn(String mac) {
        boolean isExist = false;

        if (mac == null || mac.length() == 0) {
            return isExist;
        }

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String[] args = new String[1];
        args[0] = mac;
        String query = "market_indicator=1 AND mac=?";     // Read the unread indicators
        Cursor cursor = null;

        cursor = db.query("indicator", INDICATOR_COLUMNS, query, args, null, null, null);

        // Want to check if there is an unread record
        if ((cursor != null) && cursor.moveToFirst()) {
            isExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        this.dbHelper.close();
        return isExist;
    }

    /**
     * Unlike resetNewAppBootup, only the given router's firmware messages are cleared.
     */
    public void resetNewFirmwareBootup(String mac) {
        LogUtil.debugWithTag(PushMsgDb.class.getName(), "updateRouterNewFirmwareBootupToZero mac " + mac);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bootup", 0);
        String whereStr = "event='newFirmware' AND mac=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = mac;
        db.update("pushmsg", values, whereStr, whereArgs);
        this.dbHelper.close();
    }

    /**
     * Clears bootup on this router's plug-in messages only.
     */
    public void resetNewPluginBootup(String mac) {
        LogUtil.debugWithTag(PushMsgDb.class.getName(), "updateRouterNewPluginBootupToZero mac " + mac);

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bootup", 0);
        String whereStr = "event='newPlugIn' AND mac=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = mac;
        db.update("pushmsg", values, whereStr, whereArgs);
        this.dbHelper.close();
    }

    /**
     * 数据库维护器
     */
    private static class PushMsgDbHelper extends SQLiteOpenHelper {

        /**
         * Any version change, up or down, drops both tables and recreates them empty, so all
         * stored messages and indicators are lost.
         */
        private static final int DATABASE_VERSION = 7;

        private static final String DATABASE_NAME = "pushmsg.db";
        private static final String TABLE_NAME = "pushmsg";
        private static final String INDICATOR_TABLE_NAME = "indicator";

        /**
         * msgid UNIQUE backs the isMsgIdExist check at the database level.
         */
        private static final String PUSHMSG_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
                "id INTEGER PRIMARY KEY," +
                "msgid TEXT UNIQUE," +
                "mac TEXT," +
                "time TEXT," +
                "popup INTEGER," +
                "bootup INTEGER," +
                "messagebar INTEGER," +
                "content TEXT," +
                "encode TEXT," +
                "event TEXT," +
                "eventType TEXT);";

        /**
         * mac地址与指示器一一对应
         */
        private static final String INDICATOR_TABLE_CREATE = "CREATE TABLE " + INDICATOR_TABLE_NAME + " (" +
                "id INTEGER PRIMARY KEY," +
                "mac TEXT UNIQUE," +
                "market_indicator INTEGER," +
                "setting_indicator INTEGER);";

        /**
         * Number of get*Database calls not yet matched by close, guarded by lock.
         */
        private int openCount = 0;
        private ReentrantLock lock = new ReentrantLock();

        /**
         * The file is opened by the first get*Database call, not here.
         */
        PushMsgDbHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(PUSHMSG_TABLE_CREATE);
            db.execSQL(INDICATOR_TABLE_CREATE);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(PushMsgDb.class.getName(), "onDowngrade database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + INDICATOR_TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(PushMsgDb.class.getName(), "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + INDICATOR_TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void close() {
            // An extra close with the count at 0 does nothing. Example: two opens make the count
            // 2; the first close drops it to 1 and the connection stays open; the second reaches 0
            // and closes it.
            synchronized (this) {
                lock.lock();
                if (openCount > 0) {
                    openCount--;
                    LogUtil.debugWithTag(PushMsgDb.class.getName(), "close db " + openCount);
                    if (openCount == 0) {
                        LogUtil.debugWithTag(PushMsgDb.class.getName(), "close db ");
                        super.close();
                    }
                }
                lock.unlock();
            }
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // Each call must be matched by one close so the count returns to zero.
            lock.lock();
            openCount++;
            LogUtil.debugWithTag(PushMsgDb.class.getName(), "open db getReadableDatabase" + openCount);
            lock.unlock();
            return super.getReadableDatabase();
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            lock.lock();
            openCount++;
            LogUtil.debugWithTag(PushMsgDb.class.getName(), "open db getWritableDatabase" + openCount);
            lock.unlock();
            return super.getWritableDatabase();
        }

    }

}
