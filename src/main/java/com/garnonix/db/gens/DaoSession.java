/*
 * Builds the DAO of the one entity from the master's config and registers it, so session-level
 * calls can find it by entity class.
 */
package com.garnonix.db.gens;

import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The session of the translation cache database (written by hand in the greenDAO 3 generator's form). */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig translationEntryDaoConfig;

    private final TranslationEntryDao translationEntryDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope is its own and is not shared with other sessions
        // made from the same map.
        translationEntryDaoConfig = daoConfigMap.get(TranslationEntryDao.class).clone();
        translationEntryDaoConfig.initIdentityScope(type);

        translationEntryDao = new TranslationEntryDao(translationEntryDaoConfig, this);

        registerDao(TranslationEntry.class, translationEntryDao);
    }

    public void clear() {
        // Empties the identity scope, so later reads build fresh objects from the database.
        translationEntryDaoConfig.clearIdentityScope();
    }

    public TranslationEntryDao getTranslationEntryDao() {
        return translationEntryDao;
    }
}
