package me.obnolio.uuchat.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the provider's database, made from the DatabaseConfig that the provider gives init.
 */
public class DatabaseFactory {

    private static DatabaseFactory sInstance;

    private final DatabaseConfig mConfig;
    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    private DatabaseFactory(Context context, final DatabaseConfig config) {
        mConfig = config;
        mHelper = new SQLiteOpenHelper(context, config.mName, null, config.mVersion) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (SQLiteTable table : config.mTables) {
                    table.create(db);
                }
            }

            /**
             * The tables hold copies of server data, so a new version drops and remakes them.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (SQLiteTable table : config.mTables) {
                    table.drop(db);
                }
                onCreate(db);
            }
        };
    }

    /**
     * Called when the provider is created, which is once in a process.
     */
    public static synchronized void init(Context context, DatabaseConfig config) {
        sInstance = new DatabaseFactory(context, config);
    }

    /**
     * Null until init has run, which the provider does when it is created.
     */
    public static DatabaseFactory getInstance() {
        return sInstance;
    }

    public DatabaseConfig getConfig() {
        return mConfig;
    }

    public synchronized SQLiteDatabase open() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDatabase;
    }
}
