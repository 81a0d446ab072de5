/*
 * Holds one model record (download progress, file size, material and polygon counts, status,
 * resource folder path, two version numbers and a baseId link) and lazily loads its BaseEntity and
 * its list of Resource objects through an attached DaoSession. __setDaoSession must be given a
 * non-null session before getBaseEntity, getResources, delete, update or refresh are called;
 * otherwise each of them throws DaoException. The BaseEntity cache is keyed by baseId and is
 * loaded again whenever baseId no longer matches the key it was loaded for. The resource list
 * stays cached until resetResources clears it.
 */
package com.welvavex.buildings.sketchup.entity;

import com.welvavex.buildings.sketchup.dao.DaoSession;
import com.welvavex.buildings.sketchup.dao.ModelDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Model {

    private Long id;
    private Integer downloaded_bytes;
    private Integer filesize;
    private Integer materials;
    private Integer polygons;
    private Integer status;
    private String resource_folderpath;
    private Integer skj_version;
    private Integer skp_version;
    /**
     * Foreign key that getBaseEntity loads by; setBaseEntity overwrites it with the given entity's
     * id.
     */
    private Long baseId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ModelDao myDao;

    private BaseEntity baseEntity;
    /**
     * Records the baseId that the cached baseEntity was loaded for; null means nothing has been
     * resolved yet.
     */
    private Long baseEntity__resolvedKey;

    /**
     * Null means not yet loaded (or reset); getResources fills it on demand.
     */
    private List<Resource> resources;

    public Model() {
    }

    public Model(Long id) {
        this.id = id;
    }

    /**
     * Takes values in field order and does not attach a session, so relations cannot be resolved
     * until __setDaoSession is called.
     */
    public Model(Long id, Integer downloaded_bytes, Integer filesize, Integer materials, Integer polygons, Integer status, String resource_folderpath, Integer skj_version, Integer skp_version, Long baseId) {
        this.id = id;
        this.downloaded_bytes = downloaded_bytes;
        this.filesize = filesize;
        this.materials = materials;
        this.polygons = polygons;
        this.status = status;
        this.resource_folderpath = resource_folderpath;
        this.skj_version = skj_version;
        this.skp_version = skp_version;
        this.baseId = baseId;
    }

    /** Attaches this entity to a DAO session, or detaches it when given null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session, so both are set together or both are cleared
        // together.
        myDao = daoSession != null ? daoSession.getModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDownloaded_bytes() {
        return downloaded_bytes;
    }

    public void setDownloaded_bytes(Integer downloaded_bytes) {
        this.downloaded_bytes = downloaded_bytes;
    }

    public Integer getFilesize() {
        return filesize;
    }

    public void setFilesize(Integer filesize) {
        this.filesize = filesize;
    }

    public Integer getMaterials() {
        return materials;
    }

    public void setMaterials(Integer materials) {
        this.materials = materials;
    }

    public Integer getPolygons() {
        return polygons;
    }

    public void setPolygons(Integer polygons) {
        this.polygons = polygons;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getResource_folderpath() {
        return resource_folderpath;
    }

    public void setResource_folderpath(String resource_folderpath) {
        this.resource_folderpath = resource_folderpath;
    }

    public Integer getSkj_version() {
        return skj_version;
    }

    public void setSkj_version(Integer skj_version) {
        this.skj_version = skj_version;
    }

    public Integer getSkp_version() {
        return skp_version;
    }

    public void setSkp_version(Integer skp_version) {
        this.skp_version = skp_version;
    }

    public Long getBaseId() {
        return baseId;
    }

    public void setBaseId(Long baseId) {
        this.baseId = baseId;
    }

    /** To-one relationship, resolved on first access. */
    public BaseEntity getBaseEntity() {
        Long __key = this.baseId;
        // Reloads when nothing is cached or baseId has changed; for example, with key 5 resolved,
        // setBaseId(7) makes the next call load entity 7.
        if (baseEntity__resolvedKey == null || !baseEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so two threads may both query; the last one to
            // assign wins.
            BaseEntity baseEntityNew = daoSession.getBaseEntityDao().load(__key);
            // The entity and its key are written together under the lock so that the cached key
            // always describes the cached entity.
            synchronized (this) {
                baseEntity = baseEntityNew;
            	baseEntity__resolvedKey = __key;
            }
        }
        return baseEntity;
    }

    public void setBaseEntity(BaseEntity baseEntity) {
        synchronized (this) {
            this.baseEntity = baseEntity;
            // When baseEntity has a non-null id, that id becomes both baseId and the resolved key,
            // so the next getBaseEntity returns it without a query.
            baseId = baseEntity == null ? null : baseEntity.getId();
            baseEntity__resolvedKey = baseId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Resource> getResources() {
        if (resources == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queries by this model's own id, so id must already be set when the list is first
            // read.
            List<Resource> resourcesNew = daoSession.getResourceDao()._queryModel_Resources(id);
            synchronized (this) {
                // Re-checks under the lock so that a list another thread stored first is kept
                // instead of being replaced.
                if(resources == null) {
                    resources = resourcesNew;
                }
            }
        }
        return resources;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResources() {
        // Synchronized like the store in getResources, so a reset cannot interleave with
        // publication of a freshly queried list.
        resources = null;
    }

    /** Convenient call for {@link ModelDao#delete(Object)}. Entity must be attached to a DAO context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link ModelDao#update(Object)}. Entity must be attached to a DAO context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link ModelDao#refresh(Object)}. Entity must be attached to a DAO context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
