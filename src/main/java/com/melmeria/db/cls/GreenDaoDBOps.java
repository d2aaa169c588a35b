package com.melmeria.db.cls;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.DaoSession;

/** One database file opened through greenDAO: its writable and readable masters and sessions. */
public interface GreenDaoDBOps {
    /**
     * After release, the masters and sessions are not to be used any more.
     */
    void release();

    DaoMaster getRDaoMaster();

    DaoSession getRDaoSession();

    DaoMaster getWDaoMaster();

    DaoSession getWDaoSession();
}
