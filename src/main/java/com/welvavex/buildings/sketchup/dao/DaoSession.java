/*
 * Builds one DAO for each of the ten entity types over a shared database. Each DAO gets its own
 * copy of the config taken from the map that DaoMaster filled. The constructor clones every
 * config, gives the clone an identity scope of the requested type, and creates the DAO from it
 * with this session. It then registers the DAO under its entity class so AbstractDaoSession can
 * route generic calls by type. The getters return these fixed instances, so all DAOs of one
 * session share its database and identity scope type.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.UserBaseJoin;
import com.welvavex.buildings.sketchup.entity.BaseEntityM2M;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.entity.Location;
import com.welvavex.buildings.sketchup.entity.Resource;
import com.welvavex.buildings.sketchup.entity.Download;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies, so the identity scope set on each one belongs to this session
     * rather than to the shared map entry.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig baseEntityDaoConfig;
    private final DaoConfig modelDaoConfig;
    private final DaoConfig collectionDaoConfig;
    private final DaoConfig userBaseJoinDaoConfig;
    private final DaoConfig baseEntityM2MDaoConfig;
    private final DaoConfig statisticsDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig resourceDaoConfig;
    private final DaoConfig downloadDaoConfig;

    /**
     * Each DAO is created once in the constructor and returned by its getter for the life of the
     * session.
     */
    private final UserDao userDao;
    private final BaseEntityDao baseEntityDao;
    private final ModelDao modelDao;
    private final CollectionDao collectionDao;
    private final UserBaseJoinDao userBaseJoinDao;
    private final BaseEntityM2MDao baseEntityM2MDao;
    private final StatisticsDao statisticsDao;
    private final LocationDao locationDao;
    private final ResourceDao resourceDao;
    private final DownloadDao downloadDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A DAO class that DaoMaster did not register gives null from the map, and calling clone
        // on it throws NullPointerException, so the constructor fails for any unregistered DAO.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // With IdentityScopeType.Session, entities loaded with the same key come back as the same
        // object within this session; with None, no entities are cached.
        userDaoConfig.initIdentityScope(type);

        baseEntityDaoConfig = daoConfigMap.get(BaseEntityDao.class).clone();
        baseEntityDaoConfig.initIdentityScope(type);

        modelDaoConfig = daoConfigMap.get(ModelDao.class).clone();
        modelDaoConfig.initIdentityScope(type);

        collectionDaoConfig = daoConfigMap.get(CollectionDao.class).clone();
        collectionDaoConfig.initIdentityScope(type);

        userBaseJoinDaoConfig = daoConfigMap.get(UserBaseJoinDao.class).clone();
        userBaseJoinDaoConfig.initIdentityScope(type);

        baseEntityM2MDaoConfig = daoConfigMap.get(BaseEntityM2MDao.class).clone();
        baseEntityM2MDaoConfig.initIdentityScope(type);

        statisticsDaoConfig = daoConfigMap.get(StatisticsDao.class).clone();
        statisticsDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).clone();
        resourceDaoConfig.initIdentityScope(type);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs have been cloned and scoped, since each DAO uses
        // the config it is given; DownloadDao also keeps this session for the entities it
        // attaches.
        userDao = new UserDao(userDaoConfig, this);
        baseEntityDao = new BaseEntityDao(baseEntityDaoConfig, this);
        modelDao = new ModelDao(modelDaoConfig, this);
        collectionDao = new CollectionDao(collectionDaoConfig, this);
        userBaseJoinDao = new UserBaseJoinDao(userBaseJoinDaoConfig, this);
        baseEntityM2MDao = new BaseEntityM2MDao(baseEntityM2MDaoConfig, this);
        statisticsDao = new StatisticsDao(statisticsDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        resourceDao = new ResourceDao(resourceDaoConfig, this);
        downloadDao = new DownloadDao(downloadDaoConfig, this);

        // Registration keys each DAO by its entity class, which lets session-level calls such as
        // insert(entity) find the DAO from the object's type.
        registerDao(User.class, userDao);
        registerDao(BaseEntity.class, baseEntityDao);
        registerDao(Model.class, modelDao);
        registerDao(Collection.class, collectionDao);
        registerDao(UserBaseJoin.class, userBaseJoinDao);
        registerDao(BaseEntityM2M.class, baseEntityM2MDao);
        registerDao(Statistics.class, statisticsDao);
        registerDao(Location.class, locationDao);
        registerDao(Resource.class, resourceDao);
        registerDao(Download.class, downloadDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public BaseEntityDao getBaseEntityDao() {
        return baseEntityDao;
    }

    public ModelDao getModelDao() {
        return modelDao;
    }

    public CollectionDao getCollectionDao() {
        return collectionDao;
    }

    public UserBaseJoinDao getUserBaseJoinDao() {
        return userBaseJoinDao;
    }

    public BaseEntityM2MDao getBaseEntityM2MDao() {
        return baseEntityM2MDao;
    }

    public StatisticsDao getStatisticsDao() {
        return statisticsDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

}
