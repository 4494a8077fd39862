// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: opens one SQLite database (DBUtil.reset, the Application) and
// runs the processors' transactions on it. Tables are made when a model class is first used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class ActiveAndroid {

    private static final String TAG = "ActiveAndroid";

    private static SQLiteOpenHelper sHelper;
    private static boolean sLoggingEnabled;
    private static Context sContext;

    private ActiveAndroid() {}

    public static synchronized void initialize(Configuration configuration, boolean loggingEnabled) {
        if (sHelper != null) {
            return;
        }
        sLoggingEnabled = loggingEnabled;
        sContext = configuration.mContext.getApplicationContext();
        sHelper = new SQLiteOpenHelper(configuration.mContext, configuration.mDatabaseName, null,
                configuration.mDatabaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created per model class on first use (TableInfo)
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // missing tables are created on first use; nothing else changes
            }
        };
        log("initialized " + configuration.mDatabaseName);
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized boolean isInitialized() {
        return sHelper != null;
    }

    /** Closes the database; initialize may then open another one. */
    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
            TableInfo.clearCreated();
            log("disposed");
        }
    }

    /** The database each thread's open transaction runs on, in case the current one is switched. */
    private static final ThreadLocal<SQLiteDatabase> sTransactionDatabase = new ThreadLocal<SQLiteDatabase>();

    public static void beginTransaction() {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        sTransactionDatabase.set(db);
    }

    public static void setTransactionSuccessful() {
        SQLiteDatabase db = sTransactionDatabase.get();
        (db != null ? db : getDatabase()).setTransactionSuccessful();
    }

    public static void endTransaction() {
        SQLiteDatabase db = sTransactionDatabase.get();
        if (db == null) {
            db = getDatabase();
        }
        db.endTransaction();
        if (!db.inTransaction()) {
            sTransactionDatabase.remove();
        }
    }

    /** The open database, for the stand-in's own classes. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sHelper.getWritableDatabase();
    }

    /** Logs SQL when initialize was asked for logging; for the stand-in's own classes. */
    public static void log(String message) {
        if (sLoggingEnabled) {
            Log.v(TAG, message);
        }
    }
}
