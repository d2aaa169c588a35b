/*
 * Wraps one open database for the TitleData entity. It copies the DAO configuration from the
 * master, gives that copy its own identity scope and builds the one DAO that every query of this
 * session goes through.
 */
package com.melmeria.db.gens;

import com.melmeria.db.datas.TitleData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The session of the speech title database (written by hand in the greenDAO 3 generator's form). */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig titleDataDaoConfig;

    private final TitleDataDao titleDataDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope is not shared with other
        // sessions made from the same master. A map without a TitleDataDao entry throws a
        // NullPointerException here.
        titleDataDaoConfig = daoConfigMap.get(TitleDataDao.class).clone();
        titleDataDaoConfig.initIdentityScope(type);

        titleDataDao = new TitleDataDao(titleDataDaoConfig, this);

        registerDao(TitleData.class, titleDataDao);
    }

    public void clear() {
        // Forgets the cached entities, so later loads read fresh rows from the database.
        titleDataDaoConfig.clearIdentityScope();
    }

    public TitleDataDao getTitleDataDao() {
        return titleDataDao;
    }
}
