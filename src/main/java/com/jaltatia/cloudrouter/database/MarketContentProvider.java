/*
 * Stores the router's plugin market data in two SQLite tables, one row per plugin in app_list and
 * storage and web-core settings in global_parameter, and serves them through an Android
 * ContentProvider. The provider methods map the two content URIs to those tables and notify
 * observers of each URI after every write. The static helpers are what the rest of the app calls:
 * each one queries or writes through a ContentResolver with a plugin_id selection, so every read
 * and write comes back into this provider. The refresh helpers follow a fixed order: clear every
 * row's app_list_exist flag, upsert each plugin and flag it, then delete the rows still unflagged.
 * Version checks run before a row is overwritten and post a WebZipInstallTask on the default
 * EventBus when a web zip needs installing.
 */
package com.jaltatia.cloudrouter.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.callback.WebZipInstallTask;
import com.jaltatia.cloudrouter.entity.PassthroughGetStorageInfo;
import com.jaltatia.cloudrouter.entity.PluginEntity;
import com.jaltatia.cloudrouter.entity.PluginsList;
import com.jaltatia.cloudrouter.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the provider itself, the class holds static helpers that take a ContentResolver, so they
 * can be called from anywhere with a context.
 */
public class MarketContentProvider extends ContentProvider {
    /**
     * Created in onCreate; query, insert, update, delete and applyBatch each ask it for a database
     * on every call rather than keeping one.
     */
    private MarketDbHelper dbHelper;

    /**
     * The authority on its own; the two table URIs below append "app_list" and "global_parameter"
     * to it, matching the paths registered in sUriMatcher.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jaltatia.cloudrouter.database.MarketContentProvider");
    public static final Uri APP_LIST_URI = Uri.parse("content://com.jaltatia.cloudrouter.database.MarketContentProvider/app_list");
    public static final Uri GLOBAL_PARAMETER_URI = Uri.parse("content://com.jaltatia.cloudrouter.database.MarketContentProvider/global_parameter");
    /**
     * Public and mutable, and filled in the static block; matchUri wraps it, and any URI it does
     * not know gives NO_MATCH.
     */
    public static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The projection every app_list helper query passes. A column read by getColumnIndex must be
     * listed here; getAppLastWebzipDownloadUrl uses getColumnIndexOrThrow, which throws
     * IllegalArgumentException for a column that is missing.
     */
    public static String[] APP_LIST_COLUMNS = {"_id",
            "plugin_id",
            "name",
            "last_name",
            "version",
            "last_version",
            "size",
            "last_size",
            "icon_url",
            "app_icon_url",
            "last_app_icon_url",
            "local_app_icon_url",
            "webzip_url",
            "last_webzip_url",
            "local_webzip_url",
            "status",
            "can_update",
            "tag",
            "last_tag",
            "description",
            "app_description",
            "last_app_description",
            "update_log",
            "last_update_log",
            "author",
            "last_author",
            "release_time",
            "last_release_time",
            "web_zip_installed",
            "app_list_exist",
            "property"
    };
    /**
     * Projection for global_parameter reads; the helpers read only the first row, and the writes
     * target _id 1.
     */
    public static String[] GLOBAL_PARAMETER_COLUMNS = {"_id",
            "total",
            "used",
            "is_web_core_installed"};
    /**
     * Codes returned by matchUri; every CRUD switch below branches on these two values.
     */
    private static final int APP_LIST_MATCH = 1;
    private static final int GLOBAL_PARAMETER_MATCH = 2;

    static {
        // Only the exact paths ".../app_list" and ".../global_parameter" are registered, so a URI
        // with an appended row id, such as the one insert returns, does not match either code.
        sUriMatcher.addURI("com.jaltatia.cloudrouter.database.MarketContentProvider", "app_list", APP_LIST_MATCH);
        sUriMatcher.addURI("com.jaltatia.cloudrouter.database.MarketContentProvider", "global_parameter", GLOBAL_PARAMETER_MATCH);
        Uri.parse("content://com.jaltatia.cloudrouter.database.MarketContentProvider/app_list/#/can_update");
    }


    @Override
    public boolean onCreate() {
        // Only builds the helper; no database is opened until the first operation.
        dbHelper = new MarketDbHelper(getContext());
        return (dbHelper != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        switch (matchUri(uri)) {
            case APP_LIST_MATCH:
                sqLiteQueryBuilder.setTables("app_list");
                break;
            case GLOBAL_PARAMETER_MATCH:
                sqLiteQueryBuilder.setTables("global_parameter");
                break;
            default:
                break;
        }
        Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI, so the notifyChange calls in insert, update and
        // delete on that URI tell its observers to re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long rowId = -1;
        Uri insertUri = null;
        switch (matchUri(uri)) {
            case APP_LIST_MATCH:
                rowId = sqLiteDatabase.insert("app_list", "", values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive id produces a
                // result URI.
                if (rowId > 0) {
                    insertUri = ContentUris.appendId(APP_LIST_URI.buildUpon(), rowId).build();
                }
                break;
            case GLOBAL_PARAMETER_MATCH:
                rowId = sqLiteDatabase.insert("global_parameter", "", values);
                if (rowId > 0) {
                    insertUri = ContentUris.appendId(GLOBAL_PARAMETER_URI.buildUpon(), rowId).build();
                }
                break;
            default:
                break;
        }
        if (insertUri != null) {
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        // Reached when the URI matched no table or the insert failed; callers such as saveAppInfo
        // and insertGlobalParameter get this exception instead of a null result.
        throw new SQLException("fail to insert values to db, uri is:" + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        int count = 0;
        switch (matchUri(uri)) {
            case APP_LIST_MATCH:
                count = sqLiteDatabase.delete("app_list", selection, selectionArgs);
                break;
            case GLOBAL_PARAMETER_MATCH:
                count = sqLiteDatabase.delete("global_parameter", selection, selectionArgs);
                break;
            default:
                break;
        }
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        int count = 0;
        switch (matchUri(uri)) {
            case APP_LIST_MATCH:
                count = sqLiteDatabase.update("app_list", values, selection, selectionArgs);
                break;
            case GLOBAL_PARAMETER_MATCH:
                count = sqLiteDatabase.update("global_parameter", values, selection, selectionArgs);
                break;
            default:
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Thin wrapper over sUriMatcher so the CRUD methods share one lookup.
     */
    public int matchUri(Uri uri) {
        return sUriMatcher.match(uri);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] result;
        try {
            result = super.applyBatch(operations);
            // Only marked successful when every operation returned; if one throws, the finally
            // block ends the transaction without this mark and SQLite rolls the batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;

    }

    /**
     * Used by the getters so a missing or null column value reaches callers as an empty string.
     */
    public static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }

    /**
     * Counts app_list rows with this plugin_id; one or more means the plugin is stored. The cursor
     * is closed on both paths before returning.
     */
    public static boolean isAppExist(ContentResolver contentResolver, String apkId) {
        boolean isAppExist;
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + "is exist");
            c.close();
            isAppExist = true;
            
        } else {
            c.close();
            LogUtil.debug(apkId + "is not exist");
            isAppExist = false;
        }
        return isAppExist;
    }
     /*
    * when getCursorCount >= 1, use query db result
    * when getCursorCount == 0, query is valid, but can't find the record
    * */

    public static boolean isAppCanUpdate(ContentResolver contentResolver, String apkId) {
        boolean isAppCanUpdate;
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            if (c.moveToFirst()) {
                String canUpdate = c.getString(c.getColumnIndex("can_update"));
                if (canUpdate != null && canUpdate.equals("1")) {
                    isAppCanUpdate = true;
                } else {
                    isAppCanUpdate = false;
                }
            } else {
                isAppCanUpdate = false;
            }
        } else {
            isAppCanUpdate = false;
        }    
        c.close();
        return isAppCanUpdate;
    }

    /**
     * Picks the name column when can_update is "1" and last_name otherwise, so each call runs two
     * queries. The result is never null: for example, with no row, getAppLastName returns "" and
     * nullToEmpty keeps it as "".
     */
    public static String getAppDisplayName(ContentResolver contentResolver, String apkId) {
        String appName;
        if (isAppCanUpdate(contentResolver, apkId)) {
            appName = getAppName(contentResolver, apkId);
        } else {
            appName = getAppLastName(contentResolver, apkId);
        }
        return nullToEmpty(appName);
    }

    /**
     * Returns the stored webzip_url of the first matching row, which may be null. With no matching
     * row the count check fails and the method returns null, not "".
     */
    public static String getAppWebzipDownloadUrl(ContentResolver contentResolver, String apkId) {
        String appWebzipUrl = null;
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is getAppWebzipDownloadUrlCloud");
            if (c.moveToFirst()) {
                appWebzipUrl = c.getString(c.getColumnIndex("webzip_url"));
            } else {
                c.close();
                return nullToEmpty(appWebzipUrl);
            }
        } 
        c.close();
        return appWebzipUrl;
    }

    /**
     * Same lookup as getAppWebzipDownloadUrl but for last_webzip_url, the column that saveAppInfo
     * fills from the same incoming webzip_url.
     */
    public static String getAppLastWebzipDownloadUrl(ContentResolver contentResolver, String apkId) {
        String appLastWebzipUrl = null;
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is getAppWebzipDownloadUrlCloudWithNoUpdate");
            if (c.moveToFirst()) {
                appLastWebzipUrl = c.getString(c.getColumnIndexOrThrow("last_webzip_url"));
            } else {
                c.close();
                return "";
            }
        }
        c.close();
        return appLastWebzipUrl;
    }

    /**
     * Returns local_webzip_url for the plugin, or null when no row matches, in the same way as
     * getAppWebzipDownloadUrl.
     */
    public static String getAppLocalWebzipUrl(ContentResolver contentResolver, String apkId) {
        String appLocalWebzipUrl = null;
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is getAppWebzipDownloadUrlLocal");
            if (c.moveToFirst()) {
                appLocalWebzipUrl = c.getString(c.getColumnIndex("local_webzip_url"));
            } else {
                c.close();
                return nullToEmpty(appLocalWebzipUrl);
            }
        }
        c.close();
        return appLocalWebzipUrl;
    }

    /**
     * Scans every app_list row and collects plugin ids whose status text is "0" and whose
     * web_zip_installed is anything but "0". A null web_zip_installed counts as not "0", so the
     * row is kept. For example, a row with status "0" and web_zip_installed "1" is added, and one
     * with "0" and "0" is skipped.
     */
    public static List<String> getPluginIdsToInstallWebZip(ContentResolver contentResolver) {
        List<String> pluginList = new ArrayList<>();
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                null, null, null);
        while (c.moveToNext()) {
            // status must be non-null in every row, as equals is called on it directly.
            if (c.getString(c.getColumnIndex("status")).equals("0")
                    && !(c.getString(c.getColumnIndex("web_zip_installed")) != null
                    && c.getString(c.getColumnIndex("web_zip_installed"))
                    .equals("0"))) {
                pluginList.add(c.getString(c.getColumnIndex("plugin_id")));
            }
        }
        c.close();
        return pluginList;
    }

    /**
     * True only when the plugin's first row has web_zip_installed equal to "0". A missing row, a
     * null value or "1" give false, and each branch closes the cursor before the result is set.
     */
    public static boolean isWebZipNotInstalled(ContentResolver contentResolver, String apkId) {
        boolean isWebZipNotInstalled;
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            if (c.moveToFirst()) {
                String webZipInstalled = c.getString(c.getColumnIndex("web_zip_installed"));
                if (webZipInstalled != null && webZipInstalled.equals("0")) {
                    c.close();
                    isWebZipNotInstalled = true;
                } else {
                    c.close();
                    isWebZipNotInstalled = false;
                }
            } else {
                c.close();
                isWebZipNotInstalled = false;
            }
        } else {
            c.close();
            isWebZipNotInstalled = false;
        }
        return isWebZipNotInstalled;
    }

    /**
     * Writes web_zip_installed "0" for the plugin, which isWebZipNotInstalled and
     * checkInstalledWebZipVersion read as not installed. The query only gates the update, so an
     * unknown plugin_id changes nothing.
     */
    public static void clearWebZipInstalled(ContentResolver contentResolver, String apkId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("web_zip_installed", "0");
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + "is setWebZipLocalInstalled");
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?", new String[] {apkId});
        }
        c.close();
    }

    /**
     * Counterpart of clearWebZipInstalled that writes "1"; a row with "1" is skipped by
     * checkInstalledWebZipVersion and isWebZipNotInstalled.
     */
    public static void setWebZipInstalled(ContentResolver contentResolver, String apkId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("web_zip_installed", "1");
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + "is setWebZipLocalInstalled");
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?", new String[] {apkId});
        }
        c.close();
    }

    /**
     * Returns last_name of the first matching row. It starts as "" so a missing row gives "", but
     * a stored null comes back as null.
     */
    public static String getAppLastName(ContentResolver contentResolver, String apkId) {
        String lastName = "";
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is getAppNameField");
            if (c.moveToFirst()) {
                lastName = c.getString(c.getColumnIndex("last_name"));
            } else {
                c.close();
                return "";
            }
        }
        c.close();
        return lastName;
    }

    /**
     * Same as getAppLastName but reads the name column, which saveAppInfo writes with the same
     * value as last_name.
     */
    public static String getAppName(ContentResolver contentResolver, String apkId) {
        String appName = "";
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is getAppNameField");
            if (c.moveToFirst()) {
                appName = c.getString(c.getColumnIndex("name"));
            } else {
                c.close();
                return "";
            }
        }
        c.close();
        return appName;
    }
    
    /**
     * Returns {status, can_update} as stored text, with both elements "" when no row matches. The
     * branch where moveToFirst fails returns a one-element array, so callers that index [1] depend
     * on a row being found.
     */
    public static String[] getAppStatusAndCanUpdate(ContentResolver contentResolver, String apkId) {
        String appStatus = "";
        String appCanUpdate = "";
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "plugin_id = ?", new String[] {apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is getAppStatusAndCanUpdateField");
            if (c.moveToFirst()) {
                appStatus = c.getString(c.getColumnIndex("status"));
                appCanUpdate = c.getString(c.getColumnIndex("can_update"));
            } else {
                c.close();
                return new String[]{""};
            }
        }
        c.close();
        return new String[] {appStatus, appCanUpdate};
    }

    /**
     * Reads is_web_core_installed from the first global_parameter row and returns true only for
     * "1"; an empty table leaves the value "" and gives false.
     */
    public static boolean isWebCoreInstalled(ContentResolver contentResolver) {
        String isInstalled = "";
        Cursor c = contentResolver.query(GLOBAL_PARAMETER_URI, GLOBAL_PARAMETER_COLUMNS,
                null, null, null);
        if (c.getCount() >= 1) {
            LogUtil.debug("getIsWebCoreInstalledField");
            if (c.moveToFirst()) {
                isInstalled = c.getString(c.getColumnIndex("is_web_core_installed"));
            } else {
                c.close();
                return false;
            }
        }
        if (isInstalled != null && isInstalled.equals("1")) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * Mark and sweep over app_list: clear every row's app_list_exist, upsert and flag each plugin
     * in the list, then delete every row still unflagged. For example, with stored A and B and a
     * list of B and C, B is updated, C is inserted and A is deleted. The clear must come first and
     * the delete last, or listed plugins would lose their flag and be removed.
     */
    public static void refreshAppList(ContentResolver contentResolver, ArrayList<PluginEntity> pluginEntityArrayList) {
        clearAllAppsListExist(contentResolver);
        for (int i = 0; i < pluginEntityArrayList.size(); i++) {
            PluginEntity pluginEntity = pluginEntityArrayList.get(i);
            saveAppInfo(contentResolver, pluginEntity);
            // saveAppInfo does not write app_list_exist, so this separate update is what keeps the
            // row out of deleteUselessApps; it runs after the upsert so a newly inserted row is
            // found.
            setAppListExist(contentResolver, pluginEntity);
        }
        deleteUselessApps(contentResolver);
    }

    /**
     * Same sweep as refreshAppList, but each plugin goes through saveAppInfoWithRefresh, which
     * also writes can_update and runs the web zip version check.
     */
    public static void refreshAppListWithCleanup(ContentResolver contentResolver, ArrayList<PluginEntity> pluginEntityArrayList) {
        clearAllAppsListExist(contentResolver);
        for (int i = 0; i < pluginEntityArrayList.size(); i++) {
            PluginEntity pluginEntity = pluginEntityArrayList.get(i);
            saveAppInfoWithRefresh(contentResolver, pluginEntity);
            setAppListExist(contentResolver, pluginEntity);
        }
        deleteUselessApps(contentResolver);
    }

    /**
     * Applies updateGoodOrExcellentTag to each plugin in the list with the same type, 1 for good
     * and 2 for excellent; rows not in the list keep their tags.
     */
    public static void updateGoodOrExcellentTags(ContentResolver contentResolver, ArrayList<PluginEntity> pluginEntityArrayList, int type) {
        for (int i = 0; i < pluginEntityArrayList.size(); i++) {
            PluginEntity pluginEntity = pluginEntityArrayList.get(i);
            updateGoodOrExcellentTag(contentResolver, pluginEntity, type);
        }
    }

    /**
     * Writes "1" or "0" only to the global_parameter row with _id 1; if that row does not exist
     * the update changes nothing.
     */
    public static void setWebCoreInstalled(ContentResolver contentResolver, boolean isInstalled) {
        ContentValues contentValues = new ContentValues();
        if (isInstalled) {
            contentValues.put("is_web_core_installed", "1");
        } else {
            contentValues.put("is_web_core_installed", "0");
        }
        contentResolver.update(GLOBAL_PARAMETER_URI, contentValues, "_id = ?", new String[] {"1"});
    }

    /**
     * Upserts one plugin keyed by plugin_id. Each incoming field goes into both the current column
     * and its last_ twin, so after a save they hold the same values. description is reset to "0",
     * which hasPendingDescription and hasAppCanUpdateWithoutDescription treat as pending.
     */
    public static void saveAppInfoWithRefresh(ContentResolver contentResolver, PluginEntity pluginEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("plugin_id", pluginEntity.plugin_id);
        contentValues.put("name", pluginEntity.name);
        contentValues.put("version", pluginEntity.version);
        contentValues.put("size", pluginEntity.size);
        contentValues.put("icon_url", pluginEntity.icon_url);
        contentValues.put("app_icon_url", pluginEntity.app_icon_url);
        contentValues.put("webzip_url", pluginEntity.webzip_url);
        contentValues.put("app_description", pluginEntity.app_desc_url);
        contentValues.put("update_log", pluginEntity.update_log);
        contentValues.put("author", pluginEntity.author);
        contentValues.put("release_time", pluginEntity.release_time);
        contentValues.put("last_name", pluginEntity.name);
        contentValues.put("last_version", pluginEntity.version);
        contentValues.put("last_size", pluginEntity.size);
        contentValues.put("last_app_icon_url", pluginEntity.app_icon_url);
        contentValues.put("last_webzip_url", pluginEntity.webzip_url);
        contentValues.put("last_app_description", pluginEntity.app_desc_url);
        contentValues.put("last_update_log", pluginEntity.update_log);
        contentValues.put("last_author", pluginEntity.author);
        contentValues.put("last_release_time", pluginEntity.release_time);
        // status and can_update are stored as Integers; the readers compare them as text, for
        // example "1".
        contentValues.put("status", Integer.valueOf(pluginEntity.status));
        contentValues.put("can_update", Integer.valueOf(pluginEntity.can_update));
        contentValues.put("local_app_icon_url", pluginEntity.local_app_icon_url);
        contentValues.put("local_webzip_url", pluginEntity.local_webzip_url);
        contentValues.put("property", pluginEntity.property);
        contentValues.put("description", "0");
        String whereClause = "plugin_id = ?";
        String[] whereArgs = {pluginEntity.plugin_id};
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, whereClause,
                whereArgs, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(pluginEntity.plugin_id + "is update");
            // On an existing row, can_update is dropped from the values while
            // RouterApplicationActivity.isNullTabChange is set and some row has can_update 2, 3 or
            // 4, so the stored can_update survives the update.
            if (RouterApplicationActivity.isNullTabChange && MarketContentProvider.hasAppNeedingUpgrade(contentResolver)) {
                contentValues.remove("can_update");
            }
            // Runs before the update so it compares the version still stored against the incoming
            // one; after the update they would be equal and no install would be posted. The
            // version is passed as the third argument, which checkInstalledWebZipVersion compares
            // as a version string.
            checkInstalledWebZipVersion(contentResolver, pluginEntity.plugin_id, pluginEntity.version);
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?",
                    new String[] {pluginEntity.plugin_id});
        } else {
            // A new row gets no version check and no app_list_exist flag here; refreshAppList and
            // refreshAppListWithCleanup flag it afterwards.
            LogUtil.debug(pluginEntity.name + "is insert");
            contentResolver.insert(APP_LIST_URI, contentValues);
        }
        LogUtil.debug("plugin_name is:" + pluginEntity.name +
                ",plugin_id is:" + pluginEntity.plugin_id +
                ",version is:" + pluginEntity.version +
                ",size is:" + pluginEntity.size +
                ",icon_url is:" + pluginEntity.icon_url +
                ",app_icon_url is:" + pluginEntity.app_icon_url +
                ",local_app_icon_url is:" + pluginEntity.local_app_icon_url +
                ",webzip_url is:" + pluginEntity.webzip_url +
                ",local_webzip_url is:" + pluginEntity.local_webzip_url +
                ",status is:" + pluginEntity.status +
                ",can_update is:" + pluginEntity.can_update +
                ",last_version is:" + pluginEntity.last_version +
                ",last_size is:" + pluginEntity.last_size +
                ",tag is:" + pluginEntity.tag +
                ",description is:" + pluginEntity.desc_url +
                ",app_description is:" + pluginEntity.app_desc_url +
                ",update_log is:" + pluginEntity.update_log +
                ",author is:" + pluginEntity.author +
                ",release_time is:" + pluginEntity.release_time +
                ",property is:" + pluginEntity.property
        );
        // The cursor stays open through the update or insert and is only closed here.
        c.close();
    }

    /**
     * Same upsert as saveAppInfoWithRefresh but without can_update and without the version check.
     * On update the stored can_update is kept; on insert it is not written.
     */
    public static void saveAppInfo(ContentResolver contentResolver, PluginEntity pluginEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("plugin_id", pluginEntity.plugin_id);
        contentValues.put("name", pluginEntity.name);
        contentValues.put("version", pluginEntity.version);
        contentValues.put("size", pluginEntity.size);
        contentValues.put("icon_url", pluginEntity.icon_url);
        contentValues.put("app_icon_url", pluginEntity.app_icon_url);
        contentValues.put("webzip_url", pluginEntity.webzip_url);
        contentValues.put("app_description", pluginEntity.app_desc_url);
        contentValues.put("update_log", pluginEntity.update_log);
        contentValues.put("author", pluginEntity.author);
        contentValues.put("release_time", pluginEntity.release_time);
        contentValues.put("last_name", pluginEntity.name);
        contentValues.put("last_version", pluginEntity.version);
        contentValues.put("last_size", pluginEntity.size);
        contentValues.put("last_app_icon_url", pluginEntity.app_icon_url);
        contentValues.put("last_webzip_url", pluginEntity.webzip_url);
        contentValues.put("last_app_description", pluginEntity.app_desc_url);
        contentValues.put("last_update_log", pluginEntity.update_log);
        contentValues.put("last_author", pluginEntity.author);
        contentValues.put("last_release_time", pluginEntity.release_time);
        contentValues.put("status", Integer.valueOf(pluginEntity.status));
        contentValues.put("local_app_icon_url", pluginEntity.local_app_icon_url);
        contentValues.put("local_webzip_url", pluginEntity.local_webzip_url);
        contentValues.put("property", pluginEntity.property);
        contentValues.put("description", "0");
        String whereClause = "plugin_id = ?";
        String[] whereArgs = {pluginEntity.plugin_id};
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, whereClause,
                whereArgs, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(pluginEntity.plugin_id + "is update");
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?",
                    new String[] {pluginEntity.plugin_id});
        } else {
            LogUtil.debug(pluginEntity.name + "is insert");
            contentResolver.insert(APP_LIST_URI, contentValues);
        }
        LogUtil.debug("plugin_name is:" + pluginEntity.name +
                ",plugin_id is:" + pluginEntity.plugin_id +
                ",version is:" + pluginEntity.version +
                ",size is:" + pluginEntity.size +
                ",icon_url is:" + pluginEntity.icon_url +
                ",app_icon_url is:" + pluginEntity.app_icon_url +
                ",local_app_icon_url is:" + pluginEntity.local_app_icon_url +
                ",webzip_url is:" + pluginEntity.webzip_url +
                ",local_webzip_url is:" + pluginEntity.local_webzip_url +
                ",status is:" + pluginEntity.status +
                ",can_update is:" + pluginEntity.can_update +
                ",last_version is:" + pluginEntity.last_version +
                ",last_size is:" + pluginEntity.last_size +
                ",tag is:" + pluginEntity.tag +
                ",description is:" + pluginEntity.desc_url +
                ",app_description is:" + pluginEntity.app_desc_url +
                ",update_log is:" + pluginEntity.update_log +
                ",author is:" + pluginEntity.author +
                ",release_time is:" + pluginEntity.release_time +
                ",property is:" + pluginEntity.property
        );
        c.close();
    }

    /**
     * Decides whether a plugin's web zip needs installing and posts a
     * WebZipInstallTask("installWebZip", apkId) on the default EventBus if so. Despite its name,
     * webZipUrl is compared as a version string. When can_update is "1" it is compared against
     * version, otherwise against last_version. A post needs the two to differ and
     * web_zip_installed to be "0". For example, can_update "1", version "1.0", new "1.1" and
     * web_zip_installed "0" post one task; with new "1.0" nothing is posted.
     */
    public static void checkInstalledWebZipVersion(final ContentResolver contentResolver, String apkId, String webZipUrl) {
        boolean isWebZipNotInstalled = false;
        String currentVersion = "";
        String lastVersion = "";
        String appCanUpdate = "";
        String webZipInstalled = "";
        String newVersion = webZipUrl;

        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "plugin_id = ?",
                new String[] {apkId}, null);
        // With no matching row the fields stay "", web_zip_installed is then not "0", and nothing
        // is posted.
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is checkInstalledPluginWebZipVersion");
            if (c.moveToFirst()) {
                currentVersion = c.getString(c.getColumnIndex("version"));
                lastVersion = c.getString(c.getColumnIndex("last_version"));
                // Wrapped in nullToEmpty because equals is called on it below; the other fields
                // are checked for null before use.
                appCanUpdate = nullToEmpty(c.getString(c.getColumnIndex("can_update")));
                webZipInstalled = c.getString(c.getColumnIndex("web_zip_installed"));
            } else {
                c.close();
                return;
            }
        }
        c.close();
        if (webZipInstalled != null && webZipInstalled.equals("0")) {
            isWebZipNotInstalled = true;
        }
        if (appCanUpdate.equals("1")) {
            if (currentVersion != null && !(currentVersion.equals(newVersion)) && isWebZipNotInstalled) {
                EventBus.getDefault().post(new WebZipInstallTask("installWebZip", apkId));
            }
        } else if (lastVersion != null && !(lastVersion.equals(newVersion)) && isWebZipNotInstalled){
            EventBus.getDefault().post(new WebZipInstallTask("installWebZip", apkId));
        }
    }

    /**
     * Copies the storage totals into the global_parameter row with _id 1; if either value is null
     * nothing is written, so the earlier pair stays.
     */
    public static void updateDutStorageInfo(ContentResolver contentResolver, PassthroughGetStorageInfo passthroughGetStorageInfo) {
        if (passthroughGetStorageInfo.total == null || passthroughGetStorageInfo.used == null) {
            LogUtil.info("passthroughGetStorageInfo total or used is null");
            return;
        }
        LogUtil.debug("updateDUTStorageInfo, total:" + passthroughGetStorageInfo.total + ";used:" + passthroughGetStorageInfo.used);
        ContentValues contentValues = new ContentValues();
        contentValues.put("total", passthroughGetStorageInfo.total);
        contentValues.put("used", passthroughGetStorageInfo.used);
        String whereClause = "_id = ?";
        String[] whereArgs = {"1"};
        contentResolver.update(GLOBAL_PARAMETER_URI, contentValues, whereClause, whereArgs);
    }

    /**
     * Inserts a global_parameter row with total and used "0"; the _id 1 updates above depend on
     * such a row existing. The provider's insert throws SQLException if it fails.
     */
    public static void insertGlobalParameter(ContentResolver contentResolver) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("total", "0");
        contentValues.put("used", "0");
        contentResolver.insert(GLOBAL_PARAMETER_URI, contentValues);
    }

    /**
     * Computes free space as total minus used, parsed as floats after trimming, and returns it
     * with a fixed label prefix and a size unit. For example, total "2097152" and used "1048576"
     * give 1048576, which formatFileSize turns into "1024.00KB". An empty table, or an empty or
     * null total or used, gives "". A non-numeric value makes Float.parseFloat throw
     * NumberFormatException.
     */
    public static String getAvailableSpaceText(ContentResolver contentResolver) {
        float freeMemory;
        String totalMemory = "";
        String usedMemory = "";
        Cursor c = contentResolver.query(GLOBAL_PARAMETER_URI, GLOBAL_PARAMETER_COLUMNS,
                null, null, null);
        if (c.getCount() >= 1) {
            if (c.moveToFirst()) {
                totalMemory = c.getString(c.getColumnIndex("total"));
                usedMemory = c.getString(c.getColumnIndex("used"));
                if (totalMemory == null) {
                    totalMemory = "";
                }
                if (usedMemory == null) {
                    usedMemory = "";
                }
            } else {
                c.close();
                return "";
            }
        }
        if (!totalMemory.equals("") && !usedMemory.equals("")) {
            freeMemory =  Float.parseFloat(totalMemory.trim()) - Float.parseFloat(usedMemory.trim());
        } else {
            c.close();
            return "";
        }
        c.close();
        return "可用空间:" + formatFileSize(freeMemory);
    }

    /**
     * Sizes above 1048576 are shown in MB and above 1024 in KB, both with two decimals. For
     * example, 1536 gives "1.50KB" and 3145728 gives "3.00MB". Exactly 1048576 is not above the MB
     * limit and gives "1024.00KB". From 0 to 1024 the float is concatenated as is, so 512 gives
     * "512.0B", and negative values give "0B".
     */
    public static String formatFileSize(float fileSize) {
        String fileSizeString = "";
        if (fileSize > 1024 * 1024) {
            // DecimalFormat(".00") prints no digit before the point for values below 1, but this
            // branch only sees quotients above 1.
            fileSizeString = new DecimalFormat(".00").format(fileSize / 1048576f);
            return fileSizeString + "MB";
        } else if (fileSize > 1024) {
            fileSizeString = new DecimalFormat(".00").format(fileSize / 1024f);
            return fileSizeString + "KB";
        } else if (fileSize >= 0) {
            fileSizeString = fileSize + "";
            return fileSizeString + "B";
        } else {
            return "0B";
        }
    }

    /**
     * True as soon as one row has can_update "1" and description "0", meaning an updatable plugin
     * still marked pending by the save methods. The cursor is closed on both exits.
     */
    public static boolean hasAppCanUpdateWithoutDescription(ContentResolver contentResolver) {
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                null, null, null);
        while (c.moveToNext()) {
            String canUpdate = c.getString(c.getColumnIndex("can_update"));
            String gotDescription = c.getString(c.getColumnIndex("description"));
            if (canUpdate != null && canUpdate.equals("1")
                    && gotDescription != null && gotDescription.equals("0")){
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * True when any row's can_update is "2", "3" or "4", stopping at the first match. The upsert
     * paths call it to decide whether to keep the stored can_update while
     * RouterApplicationActivity.isNullTabChange is set.
     */
    public static boolean hasAppNeedingUpgrade(ContentResolver contentResolver) {
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                null, null, null);
        while (c.moveToNext()) {
            String canUpdate = c.getString(c.getColumnIndex("can_update"));
            if (canUpdate != null && (canUpdate.equals("2")
                    || canUpdate.equals("3")
                    || canUpdate.equals("4")))
                {
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * Counts rows whose description is still "0"; setDescriptionNotSupported rewrites every row's
     * description, after which this returns false.
     */
    public static boolean hasPendingDescription(ContentResolver contentResolver) {
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS,
                "description = ?", new String[] {"0"}, null);
        int cursorCount = c.getCount();
        c.close();
        return cursorCount >= 1;
    }


    /**
     * Marks one existing plugin as good (1) or excellent (2). It stores app_icon_url into
     * goodIcoUrl or excellentImgUrl and appends a suffix to tag, writing the same result to
     * last_tag. The contains check stops a second append: a null tag becomes "-good_plugin", and a
     * later excellent call gives "-good_plugin-excellent_plugin". Any other type writes only
     * plugin_id and the unchanged tag. A plugin with no row is only logged.
     */
    public static void updateGoodOrExcellentTag(ContentResolver contentResolver, PluginEntity pluginEntity, int goodOrExcellent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("plugin_id", pluginEntity.plugin_id);
        if (goodOrExcellent == 1) {
            contentValues.put("goodIcoUrl", pluginEntity.app_icon_url);
        } else if (goodOrExcellent == 2) {
            contentValues.put("excellentImgUrl", pluginEntity.app_icon_url);
        }
        String[] whereArgs = {pluginEntity.plugin_id};
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "plugin_id = ?", whereArgs, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(pluginEntity.plugin_id + "is update");
            // The count check above guarantees a row, so the return value of moveToFirst is not
            // checked.
            c.moveToFirst();
            String appTag = c.getString(c.getColumnIndex("tag"));
            appTag = appTag == null ? "" : appTag;
            if (goodOrExcellent == 1) {
                if (!appTag.contains("good_plugin")) {
                    appTag = appTag + "-good_plugin";
                }
            } else if (goodOrExcellent == 2) {
                if (!appTag.contains("excellent_plugin")) {
                    appTag = appTag + "-excellent_plugin";
                }
            }
            contentValues.put("tag", appTag);
            contentValues.put("last_tag", appTag);
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?",
                    new String[] {pluginEntity.plugin_id});
        } else {
            LogUtil.info("put good or excellent plugin info to db error");
        }
        LogUtil.debug("plugin_name is:" + pluginEntity.name +
                ",plugin_id is:" + pluginEntity.plugin_id +
                ",version is:" + pluginEntity.version +
                ",size is:" + pluginEntity.size +
                ",icon_url is:" + pluginEntity.icon_url +
                ",app_icon_url is:" + pluginEntity.app_icon_url +
                ",local_app_icon_url is:" + pluginEntity.local_app_icon_url +
                ",webzip_url is:" + pluginEntity.webzip_url +
                ",local_webzip_url is:" + pluginEntity.local_webzip_url +
                ",status is:" + pluginEntity.status +
                ",can_update is:" + pluginEntity.can_update +
                ",last_version is:" + pluginEntity.last_version +
                ",last_size is:" + pluginEntity.last_size +
                ",tag is:" + pluginEntity.tag +
                ",description is:" + pluginEntity.desc_url +
                ",app_description is:" + pluginEntity.app_desc_url +
                ",update_log is:" + pluginEntity.update_log +
                ",author is:" + pluginEntity.author +
                ",release_time is:" + pluginEntity.release_time +
                ",property is:" + pluginEntity.property
        );
        c.close();
    }

    /**
     * Upserts a plugin from a PluginsList entry that carries separate last_ values. It sets
     * app_list_exist "1" itself, so no separate flag call is needed, and description goes back to
     * "0". goodIcoUrl and excellentImgUrl are written to the row but are not in APP_LIST_COLUMNS,
     * so the helper queries here do not return them.
     */
    public static void saveAppInfoFromList(ContentResolver contentResolver, PluginsList.PluginInfo pluginInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("plugin_id", pluginInfo.plugin_id);
        contentValues.put("name", pluginInfo.name);
        contentValues.put("version", pluginInfo.version);
        contentValues.put("size", pluginInfo.size);
        contentValues.put("author", pluginInfo.author);
        contentValues.put("tag", pluginInfo.tag);
        contentValues.put("update_log", pluginInfo.update_log);
        contentValues.put("webzip_url", pluginInfo.webzip_url);
        contentValues.put("app_description", pluginInfo.app_description);
        contentValues.put("app_icon_url", pluginInfo.app_icon_url);
        contentValues.put("release_time", pluginInfo.release_time);
        contentValues.put("last_name", pluginInfo.last_name);
        contentValues.put("last_version", pluginInfo.last_version);
        contentValues.put("last_size", pluginInfo.last_size);
        contentValues.put("last_author", pluginInfo.last_author);
        contentValues.put("last_tag", pluginInfo.last_tag);
        contentValues.put("last_update_log", pluginInfo.last_update_log);
        contentValues.put("last_webzip_url", pluginInfo.last_webzip_url);
        contentValues.put("last_app_description", pluginInfo.last_app_description);
        contentValues.put("last_app_icon_url", pluginInfo.last_app_icon_url);
        contentValues.put("last_release_time", pluginInfo.last_release_time);
        contentValues.put("excellentImgUrl", pluginInfo.excellentImgUrl);
        contentValues.put("goodIcoUrl", pluginInfo.goodIcoUrl);
        contentValues.put("app_list_exist", "1");
        contentValues.put("can_update", pluginInfo.can_update);
        contentValues.put("status", pluginInfo.status);
        contentValues.put("property", pluginInfo.property);
        contentValues.put("description", "0");
        // Checked before updateOrInsertApp writes the new version, for the same reason as in
        // saveAppInfoWithRefresh.
        checkInstalledWebZipVersion(contentResolver, pluginInfo.plugin_id, pluginInfo.version);
        updateOrInsertApp(contentResolver, pluginInfo.plugin_id, pluginInfo.name, contentValues);
    }

    /**
     * Sets app_list_exist "0" on every row, the first step of the refresh sweep. The null
     * selection makes each update cover the whole table, and it runs once per row in the cursor,
     * so the result is the same as one update; an empty table gets no update at all.
     */
    public static void clearAllAppsListExist(ContentResolver contentResolver) {
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, null, null, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_list_exist", "0");
        while (c.moveToNext()) {
            contentResolver.update(APP_LIST_URI, contentValues, null, null);
        }
        LogUtil.debug("clearAllAppsListExitField");
        c.close();
    }

    /**
     * Flags one existing plugin as present in the latest list; an unknown plugin_id changes
     * nothing, and deleteUselessApps keeps only rows with the flag "1".
     */
    public static void setAppListExist(ContentResolver contentResolver, PluginEntity pluginEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_list_exist", "1");
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "plugin_id = ?",
                new String[] {pluginEntity.plugin_id}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(pluginEntity.plugin_id + "is setAppListExitField:");
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?",
                    new String[] {pluginEntity.plugin_id});
        }
        c.close();
    }

    /**
     * Deletes every row whose app_list_exist is not "1", including rows where it is null, since
     * nullToEmpty turns that into "". It must run after the flags are set, or every plugin would
     * be removed.
     */
    public static void deleteUselessApps(ContentResolver contentResolver) {
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, null, null, null);
        while (c.moveToNext()) {
            String pluginId = c.getString(c.getColumnIndex("plugin_id"));
            pluginId = nullToEmpty(pluginId);
            String appListExit = c.getString(c.getColumnIndex("app_list_exist"));
            appListExit = nullToEmpty(appListExit);
            if (!(appListExit.equals("1"))) {
                LogUtil.debug(pluginId + " is useless, we delete it");
                deleteAppRecord(contentResolver, pluginId);
            }
        }
        c.close();
    }

    /**
     * Deletes every row with this plugin_id; the prior count only decides whether the delete and
     * its log run.
     */
    public static void deleteAppRecord(ContentResolver contentResolver, String apkId) {
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "plugin_id = ?", new String[]{apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + "is deleteOneAppRecord");
            contentResolver.delete(APP_LIST_URI, "plugin_id = ?", new String[]{apkId});
        }
        c.close();
    }

    /**
     * Overwrites can_update for an existing plugin with the caller's text, which the readers
     * compare against "1" to "4"; unknown plugins are left alone.
     */
    public static void updateAppCanUpdate(ContentResolver contentResolver, String apkId, String canUpdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("can_update", canUpdate);
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "plugin_id = ?", new String[]{apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + " is updateAppCanUpdateField:" + canUpdate);
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?", new String[] {apkId});
        }
        c.close();
    }

    /**
     * Writes status and can_update together for an existing plugin; nothing is inserted when the
     * plugin is missing.
     */
    public static void updateAppStatusAndCanUpdate(ContentResolver contentResolver, String apkId, String appStatus, String canUpdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", appStatus);
        contentValues.put("can_update", canUpdate);
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "plugin_id = ?", new String[]{apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkId + "is updateAppStatusField:" + appStatus);
            contentResolver.update(APP_LIST_URI, contentValues, "plugin_id = ?", new String[] {apkId});
        }
        c.close();
    }

    /**
     * Updates the row with this plugin_id, or inserts v as a new row when none exists. On the
     * update path can_update may be removed from v, which also changes the caller's ContentValues
     * object. apkName is used only in the log lines.
     */
    public static void updateOrInsertApp(ContentResolver contentResolver, String apkId, String apkName, ContentValues v) {
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "plugin_id = ?", new String[]{apkId}, null);
        if (c.getCount() >= 1) {
            LogUtil.debug(apkName + " is update");
            if (RouterApplicationActivity.isNullTabChange && MarketContentProvider.hasAppNeedingUpgrade(contentResolver)) {
                v.remove("can_update");
            }
            contentResolver.update(APP_LIST_URI, v, "plugin_id = ?", new String[]{apkId});
        } else {
            LogUtil.debug(apkName + " is insert");
            contentResolver.insert(APP_LIST_URI, v);
        }
        c.close();
    }

    /**
     * Writes only plugin_id and status. newVersion is used just for the web zip check, which runs
     * first, and is not stored. A plugin with no row is inserted with just these two columns.
     */
    public static void updateAppStatusAndVersion(ContentResolver contentResolver, String apkId, String apkName, String appStatus, String newVersion) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("plugin_id", apkId);
        contentValues.put("status", appStatus);
        checkInstalledWebZipVersion(contentResolver, apkId, newVersion);
        updateOrInsertApp(contentResolver, apkId, apkName, contentValues);
    }

    /**
     * Returns the plugin_id of the first row whose name equals appName, or "" when none does; when
     * several rows share the name, the one returned depends on query order.
     */
    public static String getPluginIdByName(ContentResolver contentResolver, String appName) {
        String apkId = "";
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "name = ?", new String[] {appName}, null);
        if (c.getCount() >= 1) {
            if (c.moveToFirst()) {
                apkId = c.getString(c.getColumnIndex("plugin_id"));
                LogUtil.debug("find " + appName + "'s pluginId:" + apkId);
            } else {
                c.close();
                LogUtil.info("cannot find the plugin");
                return "";
            }
        }
        c.close();
        return apkId;
    }

    /**
     * Same lookup as getPluginIdByName, matched on last_name instead.
     */
    public static String getPluginIdByLastName(ContentResolver contentResolver, String appLastName) {
        String apkId = "";
        Cursor c = contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, "last_name = ?", new String[] {appLastName}, null);
        if (c.getCount() >= 1) {
            if (c.moveToFirst()) {
                apkId = c.getString(c.getColumnIndex("plugin_id"));
                LogUtil.debug("find " + appLastName + "'s pluginId:" + apkId);
            } else {
                c.close();
                LogUtil.info("cannot find the plugin");
                return "";
            }
        }
        c.close();
        return apkId;
    }

    /**
     * Sets description to "no support" on every app_list row in one update with a null selection.
     * This clears the pending "0" state that hasPendingDescription and
     * hasAppCanUpdateWithoutDescription look for.
     */
    public static void setDescriptionNotSupported(ContentResolver contentResolver) {
        Cursor c =  contentResolver.query(APP_LIST_URI, APP_LIST_COLUMNS, null, null, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("description", "no support");
        contentResolver.update(APP_LIST_URI, contentValues, null, null);
        c.close();
    }
}
