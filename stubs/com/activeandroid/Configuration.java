// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls (DBUtil): which database file ActiveAndroid.initialize opens.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Configuration {

    final Context mContext;
    final String mDatabaseName;
    final int mDatabaseVersion;

    private Configuration(Context context, String databaseName, int databaseVersion) {
        mContext = context;
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
    }

    public static class Builder {

        private final Context mContext;
        private String mDatabaseName;
        private int mDatabaseVersion;

        /** Name and version default to the manifest's AA_DB_NAME and AA_DB_VERSION meta-data. */
        public Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Bundle metaData = null;
            try {
                ApplicationInfo info = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // no meta-data: the defaults below apply
            }
            mDatabaseName = metaData != null && metaData.get("AA_DB_NAME") != null
                    ? String.valueOf(metaData.get("AA_DB_NAME")) : "Application.db";
            mDatabaseVersion = metaData != null ? metaData.getInt("AA_DB_VERSION", 1) : 1;
        }

        public Builder setDatabaseName(String databaseName) {
            mDatabaseName = databaseName;
            return this;
        }

        public Configuration create() {
            return new Configuration(mContext, mDatabaseName, mDatabaseVersion);
        }
    }
}
