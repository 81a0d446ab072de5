/*
 * Holds the metadata of one warehouse entity as a greenDAO entity, using boxed fields so that
 * every column can be null. It can link to a Collection and a Model through stored ids. The ids
 * collectionId and modelId are the persisted values. The linked objects are loaded lazily through
 * the attached DaoSession and cached together with the key they were loaded for. __setDaoSession
 * must have been called before the lazy getters or delete, update and refresh are used; otherwise
 * they throw DaoException.
 */
package com.welvavex.buildings.sketchup.entity;

import com.welvavex.buildings.sketchup.dao.BaseEntityDao;
import com.welvavex.buildings.sketchup.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class BaseEntity {

    private Long id;
    private String app_version;
    private String authorid;
    private String authorname;
    private String entityURL;
    private String resourceURL;
    private String summary;
    private String thumbnailpath;
    private String title;
    /**
     * ResourceHandler reads this id as the key for a model's listener and download group.
     */
    private String warehouseid;
    private Boolean isprivate;
    private Boolean isupdateavailable;
    private Date publishdate;
    private Date updatedate;
    private Integer servertype;
    private Integer likedcount;
    private Integer popularitycount;
    /**
     * Foreign key to a Collection. Changing it directly, without setCollection, makes the next
     * getCollection call reload.
     */
    private Long collectionId;
    private Long modelId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BaseEntityDao myDao;

    /**
     * Cached collection, plus the collectionId it was loaded for. A mismatch between the two
     * triggers a reload.
     */
    private Collection collection;
    private Long collection__resolvedKey;

    /**
     * Cached model, plus the modelId it was loaded for. It works the same way as the collection
     * cache.
     */
    private Model model;
    private Long model__resolvedKey;

    public BaseEntity() {
    }

    public BaseEntity(Long id) {
        this.id = id;
    }

    /**
     * Sets every column directly. The relation caches stay empty, so the first getter call loads
     * from the DAO.
     */
    public BaseEntity(Long id, String app_version, String authorid, String authorname, String entityURL, String resourceURL, String summary, String thumbnailpath, String title, String warehouseid, Boolean isprivate, Boolean isupdateavailable, Date publishdate, Date updatedate, Integer servertype, Integer likedcount, Integer popularitycount, Long collectionId, Long modelId) {
        this.id = id;
        this.app_version = app_version;
        this.authorid = authorid;
        this.authorname = authorname;
        this.entityURL = entityURL;
        this.resourceURL = resourceURL;
        this.summary = summary;
        this.thumbnailpath = thumbnailpath;
        this.title = title;
        this.warehouseid = warehouseid;
        this.isprivate = isprivate;
        this.isupdateavailable = isupdateavailable;
        this.publishdate = publishdate;
        this.updatedate = updatedate;
        this.servertype = servertype;
        this.likedcount = likedcount;
        this.popularitycount = popularitycount;
        this.collectionId = collectionId;
        this.modelId = modelId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao too, which detaches the entity so delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getBaseEntityDao() : null;
    }

    public Long getId() {
        return id;
    } 

    public void setId(Long id) {
        this.id = id;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getEntityURL() {
        return entityURL;
    }

    public void setEntityURL(String entityURL) {
        this.entityURL = entityURL;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumbnailpath() {
        return thumbnailpath;
    }

    public void setThumbnailpath(String thumbnailpath) {
        this.thumbnailpath = thumbnailpath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWarehouseid() {
        return warehouseid;
    }

    public void setWarehouseid(String warehouseid) {
        this.warehouseid = warehouseid;
    }

    public Boolean getIsprivate() {
        return isprivate;
    }

    public void setIsprivate(Boolean isprivate) {
        this.isprivate = isprivate;
    }

    public Boolean getIsupdateavailable() {
        return isupdateavailable;
    }

    public void setIsupdateavailable(Boolean isupdateavailable) {
        this.isupdateavailable = isupdateavailable;
    }

    public Date getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(Date publishdate) {
        this.publishdate = publishdate;
    }

    public Date getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(Date updatedate) {
        this.updatedate = updatedate;
    }

    public Integer getServertype() {
        return servertype;
    }

    public void setServertype(Integer servertype) {
        this.servertype = servertype;
    }

    public Integer getLikedcount() {
        return likedcount;
    }

    public void setLikedcount(Integer likedcount) {
        this.likedcount = likedcount;
    }

    public Integer getPopularitycount() {
        return popularitycount;
    }

    public void setPopularitycount(Integer popularitycount) {
        this.popularitycount = popularitycount;
    }

    public Long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(Long collectionId) {
        this.collectionId = collectionId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    /** To-one relationship, resolved on first access. */
    public Collection getCollection() {
        Long __key = this.collectionId;
        // Reloads when nothing has been resolved yet or the key has changed. For example, after a
        // load for 3 followed by setCollectionId(7), the next call loads 7. A null key leaves
        // collection__resolvedKey null, so each later call goes to the DAO again.
        if (collection__resolvedKey == null || !collection__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock. Two threads may both load, and the last assignment
            // wins.
            Collection collectionNew = daoSession.getCollectionDao().load(__key);
            synchronized (this) {
                collection = collectionNew;
            	collection__resolvedKey = __key;
            }
        }
        return collection;
    }

    public void setCollection(Collection collection) {
        synchronized (this) {
            this.collection = collection;
            // Keeps the key in step with the object and marks it resolved, so the next
            // getCollection call returns it without a load. Passing null clears both.
            collectionId = collection == null ? null : collection.getId();
            collection__resolvedKey = collectionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Model getModel() {
        Long __key = this.modelId;
        // Same lazy rule as getCollection, keyed on modelId.
        if (model__resolvedKey == null || !model__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Model modelNew = daoSession.getModelDao().load(__key);
            synchronized (this) {
                model = modelNew;
            	model__resolvedKey = __key;
            }
        }
        return model;
    }

    public void setModel(Model model) {
        synchronized (this) {
            this.model = model;
            // Keeps modelId and the resolved key in step, so getModel returns this object without
            // a DAO load.
            modelId = model == null ? null : model.getId();
            model__resolvedKey = modelId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Deletes through the session's BaseEntityDao, the one set by __setDaoSession.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values, including collectionId and modelId, through the
        // attached DAO.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads the fields from the database through the attached DAO.
        myDao.refresh(this);
    }

}
