/*
 * A content provider kept only for its onCreate side effect. The system creates providers while
 * the app process starts, and at that point this one calls Xlab.init with its context. Every data
 * method is a stub returning 0 or null.
 */
package com.gallavik.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.gallavik.Xlab;

/**
 * SDK初始化入口
 */
public class XlabProvider extends ContentProvider {
    public XlabProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            // Exceptions are caught so that a failing init does not crash provider creation.
            Xlab.init(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same value is returned whether or not init succeeded.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
