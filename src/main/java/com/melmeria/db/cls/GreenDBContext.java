/*
 * Redirects where a wrapped context keeps its database files. getDatabasePath maps each database
 * name to a file inside rootPath, and both openOrCreateDatabase overloads and deleteDatabase
 * resolve their file through it, so opening and deleting always hit the same folder. After
 * release() the path is null, so any later database call throws a NullPointerException from new
 * File. Call release only after the last database use.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A context whose databases live in rootPath instead of the app's databases folder, so the speech
 * databases sit beside the speech index data. release() drops the wrapped context.
 */
public class GreenDBContext extends ContextWrapper {
    private String rootPath;

    public GreenDBContext(Context base, String rootPath) {
        super(base);
        this.rootPath = rootPath;
    }

    @Override
    public File getDatabasePath(String name) {
        // The folder is created on first use, so callers do not need to prepare it beforehand.
        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /**
     * mode is not used; the database is opened directly by SQLiteDatabase at the redirected file.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }

    @Override
    public boolean deleteDatabase(String name) {
        return SQLiteDatabase.deleteDatabase(getDatabasePath(name));
    }

    public void release() {
        rootPath = null;
    }
}
