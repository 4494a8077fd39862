/*
 * A test-only content provider for the picker tests. install resets the shared rows and registers
 * the provider, add fills rows, and query filters, sorts and projects them into a cursor. await
 * lets a test wait for work that finishes on the main looper. Rows live in one static list shared
 * by every instance and test, so install has to run before add in each test's setup.
 */
package com.norratro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for Android's media provider (authority "media"), which Robolectric lacks: one table
 * of rows, answering selections of "column=?" terms joined by " or " and an order of
 * "column desc".
 */
public class MediaStoreFake extends ContentProvider {

    /**
     * Static, so query sees the rows however the provider instance was built. Each row maps column
     * names to values and may lack a column, which then reads as null.
     */
    private static final List<Map<String, Object>> sRows = new ArrayList<Map<String, Object>>();

    /** Registers the provider with no rows. */
    public static void install() {
        // Clearing first keeps an earlier test's rows out of this one.
        sRows.clear();
        Robolectric.buildContentProvider(MediaStoreFake.class).create("media");
    }

    /** Adds a row from column, value pairs. */
    public static void add(Object... pairs) {
        Map<String, Object> row = new HashMap<String, Object>();
        // Pairs alternate name and value, e.g. add("_data", "/a.jpg", "date_added", 50L) gives a
        // row of two columns. A value may be null, as for a picture with no folder name.
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        sRows.add(row);
    }

    /** Idles the main looper until done says so, while AsyncTasks run on their own threads. */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Gives up after five seconds, polling about every 10 ms. Idling the main looper runs
        // results posted there by background tasks, so done can see them.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Matched rows keep the order they were added in until the sort below reorders them.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : sRows) {
            if (matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        if (sortOrder != null) {
            // Only a descending order is handled: "date_added desc" becomes the column date_added,
            // and b is compared before a, so a row at 50 comes ahead of one at 30. The column must
            // hold a Number in every matched row, or the cast or unboxing throws.
            final String column = sortOrder.replace(" desc", "").trim();
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Long.compare(((Number) b.get(column)).longValue(), ((Number) a.get(column)).longValue());
                }
            });
        }
        if (projection == null) {
            // all columns, as a query without a projection gets them
            java.util.Set<String> columns = new java.util.LinkedHashSet<String>();
            // Columns are gathered from every row, not only the matched ones, in first-seen order.
            for (Map<String, Object> row : sRows) {
                columns.addAll(row.keySet());
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            // A row that lacks a projected column gets null in that cell.
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.isEmpty()) {
            return true;
        }
        // Terms pair with args by position. A row matches when any one term's value, as text,
        // equals its arg; e.g. "media_type=? or media_type=?" with args "1" and "3" keeps images
        // and videos, since 1 becomes "1". A null value never matches.
        String[] terms = selection.split(" or ");
        for (int i = 0; i < terms.length; i++) {
            String column = terms[i].replace("=?", "").trim();
            Object value = row.get(column);
            if (value != null && String.valueOf(value).equals(args[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * getType, insert, delete and update answer null or 0 and change nothing, because the fake
     * only serves reads.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
