/*
 * A test ContentProvider that serves rows a test sets per Uri and records what is inserted. A test
 * registers it under an authority and fills tables with rows(); the code under test then reaches
 * it through the content resolver. query returns a MatrixCursor of the matching rows, and insert
 * stores the values and returns a Uri with a running id. delete and update change nothing.
 */
package com.qualenor.production.switchphone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A phone's content provider for the tests: rows that a test sets for a Uri, filtered by a
 * "column = value" selection, and the inserts it receives.
 */
public class FakeProvider extends ContentProvider {
    /**
     * Matches a whole selection of the form "column = value", for example "contact_id = 1";
     * selectionArgs are never substituted.
     */
    private static final Pattern EQUALS = Pattern.compile("(\\w+) = (\\S+)");
    /**
     * Keyed by the exact Uri, so a query on another Uri, even a child of this one, sees no rows.
     */
    private final Map<Uri, String[]> columns = new HashMap<>();
    private final Map<Uri, List<Object[]>> rows = new HashMap<>();
    public final List<Uri> insertedUris = new ArrayList<>();
    public final List<ContentValues> inserted = new ArrayList<>();

    public static FakeProvider register(String authority) {
        // Robolectric creates the provider and binds it to the authority, so content resolver
        // calls on that authority reach this instance.
        return Robolectric.setupContentProvider(FakeProvider.class, authority);
    }

    public FakeProvider rows(Uri uri, String[] columnNames, Object[]... values) {
        columns.put(uri, columnNames);
        // Copied into a mutable list. Calling rows again for the same Uri replaces both its
        // columns and its rows.
        rows.put(uri, new ArrayList<>(Arrays.asList(values)));
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without columns set for this Uri, the cursor gets three default columns and no rows.
        String[] names = columns.getOrDefault(uri, new String[]{"_id", "_data", "title"});
        MatrixCursor cursor = new MatrixCursor(names);
        Matcher equals = selection == null ? null : EQUALS.matcher(selection);
        // Holds -1 when there is no selection, when the selection does not fit the pattern, or
        // when it names a column the table lacks; every row is then returned.
        int column = equals != null && equals.matches() ? Arrays.asList(names).indexOf(equals.group(1)) : -1;
        for (Object[] row : rows.getOrDefault(uri, new ArrayList<>())) {
            // Compared as text, so a Long 1 in the row matches "1" in the selection.
            if (column < 0 || String.valueOf(row[column]).equals(equals.group(2))) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        insertedUris.add(uri);
        inserted.add(values);
        // The id is the number of inserts so far across all Uris, so the third insert returns its
        // Uri with /3 appended.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public String getType(Uri uri) {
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
