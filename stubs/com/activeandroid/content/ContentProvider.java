// Stands in for ActiveAndroid's content URIs (see com.activeandroid.Model): the URI under which
// a model class's rows are announced, content://<package>/<table>, with /<id> for one row.
package com.activeandroid.content;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import android.net.Uri;

public final class ContentProvider {

    private ContentProvider() {}

    public static Uri createUri(Class<? extends Model> type, Long id) {
        Uri uri = Uri.parse("content://" + ActiveAndroid.getContext().getPackageName() + "/"
                + TableInfo.of(type).getTableName());
        return id == null ? uri : Uri.withAppendedPath(uri, String.valueOf(id));
    }
}
