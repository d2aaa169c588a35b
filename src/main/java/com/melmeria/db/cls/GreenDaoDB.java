/*
 * Opens one named database through a greenDAO open helper and keeps a write-side and a read-side
 * DaoMaster and DaoSession over it for callers. The sessions are created once in the constructor
 * and stay in place until release closes both databases and clears every reference, after which
 * the getters return null.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.DaoSession;

public class GreenDaoDB implements GreenDaoDBOps {
    private String dbName;
    private DaoMaster mWDaoMaster;
    private DaoMaster mRDaoMaster;
    private DaoSession mWDaoSession;
    private DaoSession mRDaoSession;
    private static final String TAG = GreenDaoDB.class.getSimpleName();
    @Override
    public void release() {
        if (mRDaoMaster != null) {
            mRDaoMaster.getDatabase().close();
        }
        if (mWDaoMaster != null) {
            mWDaoMaster.getDatabase().close();
        }
        mWDaoMaster = null;
        mRDaoMaster = null;
        mWDaoSession = null;
        mRDaoSession = null;
    }
    public GreenDaoDB(Context context, String root) {
        // Uses the dev helper, not DatabaseUpgradeHelper.
        this(context, root, false);
    }


    public GreenDaoDB(Context context, String dbName, boolean useUpgradeHelper) {
        this.dbName = dbName;
        final SQLiteOpenHelper helper;
        if (useUpgradeHelper) {
            helper = new DatabaseUpgradeHelper(context, dbName);
        } else {
            helper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        // Opening here creates or upgrades the file at construction, so a schema change runs the
        // chosen helper's onUpgrade before any session exists.
        mWDaoMaster = new DaoMaster(helper.getWritableDatabase());
        mRDaoMaster = new DaoMaster(helper.getReadableDatabase());
        mWDaoSession = mWDaoMaster.newSession();
        mRDaoSession = mRDaoMaster.newSession();
    }

    @Override
    public DaoMaster getRDaoMaster() {
        return mRDaoMaster;
    }

    @Override
    public DaoSession getRDaoSession() {
        return mRDaoSession;
    }

    @Override
    public DaoMaster getWDaoMaster() {
        return mWDaoMaster;
    }

    @Override
    public DaoSession getWDaoSession() {
        return mWDaoSession;
    }

    @Override
    public String toString() {
        return String.format("GreenDaoDB[%s]", dbName);
    }


}
