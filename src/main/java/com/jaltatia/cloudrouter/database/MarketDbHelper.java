/*
 * Creates the app's local SQLite database from two CREATE TABLE statements, app_list and
 * global_parameter. When the stored version differs from MARKET_DATABASE_VERSION, it drops both
 * tables and creates them again, so no stored rows survive an upgrade.
 */
package com.jaltatia.cloudrouter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltatia.cloudrouter.util.LogUtil;

public class MarketDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * onUpgrade erases both tables.
     */
    static final int MARKET_DATABASE_VERSION = 6;

    /**
     * Apart from _id, every column is nullable and has no default. can_update is the only other
     * integer column; all the rest are text.
     */
    protected static final String APPINFO_SQL = "create table app_list(_id integer primary key autoincrement, "
        + "plugin_id text,last_name text,"
        + "last_release_time text,last_app_icon_url text,"
        + "last_webzip_url text,last_tag text,"
        + "last_app_description text,last_update_log text,"
        + "last_author text,name text,"
        + "version text,size text,"
        + "icon_url text,app_icon_url text,"
        + "local_app_icon_url text,"
        + "webzip_url text,local_webzip_url text,"
        + "can_update integer,last_version text,"
        + "last_size text,tag text,"
        + "description text,app_description text,"
        + "update_log text,author text,"
        + "app_list_exist text,release_time text,"
        + "web_zip_installed text,property text,"
        + "goodIcoUrl text,excellentImgUrl text,"
        + "status text"
        + ");";

    protected static final String GLOBALPARAMETER_SQL = "create table global_parameter(_id integer primary key autoincrement, "
        + "pre_installed integer,manual_installed"
        + " integer,total text,used text,"
        + "not_installed integer,is_web_core_installed text,"
        + "can_update integer" + ");";

    /**
     * @param context:   The context of the app.
     */
    public MarketDbHelper(Context context) {
        // The null cursor factory selects the default cursors. The database file is opened or
        // created only when a readable or writable database is first requested.
        super(context, "MarketDB", null, MARKET_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The local sql variable only feeds the two log lines; the statements executed below are
        // the constants themselves.
        String sql = APPINFO_SQL;
        LogUtil.verboseObject(this, "onCreate, the app list sql is:" + sql);
        sql = GLOBALPARAMETER_SQL;
        LogUtil.verboseObject(this, "onCreate, the global parameter sql is:" + sql);

        // These run only when the database file is first created. The statements have no IF NOT
        // EXISTS, so they would fail against tables that already exist.
        db.execSQL(APPINFO_SQL);
        db.execSQL(GLOBALPARAMETER_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.verboseObject(this, "Upgrading database from version " + oldVersion + " to " + newVersion
            + ", which will destroy all old data");
        // IF EXISTS lets the upgrade go through even when a table is missing, and dropping first
        // lets onCreate's plain CREATE TABLE statements succeed.
        db.execSQL("DROP TABLE IF EXISTS app_list");
        db.execSQL("DROP TABLE IF EXISTS global_parameter");
        onCreate(db);
    }
}
