/*
 * Gives one open VOD database a set of four DAOs, each working on its own copy of the schema's
 * table configuration. DaoMaster.newSession passes in its config map. The constructor clones each
 * entry, gives the copy an identity scope of the requested type, builds the DAO on that copy and
 * registers the DAO under its entity class. Callers then reach the tables through the getters.
 */
package vodstore;

import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Session of the VOD schema: one DAO per entity (written by hand on greenDAO 3). */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vODKindDaoConfig;
    private final DaoConfig vODMovieDaoConfig;
    private final DaoConfig vODMovieDetailDaoConfig;
    private final DaoConfig vODMovieUrlDaoConfig;

    private final VODKindDao vODKindDao;
    private final VODMovieDao vODMovieDao;
    private final VODMovieDetailDao vODMovieDetailDao;
    private final VODMovieUrlDao vODMovieUrlDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning puts this session's identity scope on its own copy, so the master's shared
        // configs stay untouched and two sessions do not share cached entities.
        vODKindDaoConfig = daoConfigMap.get(VODKindDao.class).clone();
        vODKindDaoConfig.initIdentityScope(type);
        vODMovieDaoConfig = daoConfigMap.get(VODMovieDao.class).clone();
        vODMovieDaoConfig.initIdentityScope(type);
        vODMovieDetailDaoConfig = daoConfigMap.get(VODMovieDetailDao.class).clone();
        vODMovieDetailDaoConfig.initIdentityScope(type);
        vODMovieUrlDaoConfig = daoConfigMap.get(VODMovieUrlDao.class).clone();
        vODMovieUrlDaoConfig.initIdentityScope(type);

        vODKindDao = new VODKindDao(vODKindDaoConfig, this);
        vODMovieDao = new VODMovieDao(vODMovieDaoConfig, this);
        vODMovieDetailDao = new VODMovieDetailDao(vODMovieDetailDaoConfig, this);
        vODMovieUrlDao = new VODMovieUrlDao(vODMovieUrlDaoConfig, this);

        // Registration maps each entity class to its DAO. The session's generic insert, update and
        // load calls can only handle entity classes registered here.
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
    }

    public VODKindDao getVODKindDao() {
        return vODKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }
}
