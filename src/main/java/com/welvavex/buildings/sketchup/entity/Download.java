/*
 * Records the download of one Resource as a greenDAO entity, with start and end dates, attempts,
 * bytes so far, file path and size. It links to its Resource by resourceId. ResourceHandler
 * creates it with attempts 1 and zero bytes, adds progress to bytes_downloaded, sets that to the
 * full file size on success and resets it to 0 on failure or cancel. getResource works only after
 * __setDaoSession has attached the entity; otherwise it throws DaoException.
 */
package com.welvavex.buildings.sketchup.entity;

import com.welvavex.buildings.sketchup.dao.DaoSession;
import com.welvavex.buildings.sketchup.dao.DownloadDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Download {

    private Long id;
    private Date dl_begin_date;
    /**
     * Set to 1 when ResourceHandler creates the row; the code shown does not change it afterwards.
     */
    private Integer dl_attempts;
    private String dl_url;
    /**
     * ResourceHandler creates this as 0 and unboxes it when adding progress, so it is non-null on
     * that path.
     */
    private Integer dl_bytes_downloaded;
    private String dl_filepath;
    /**
     * Copied from the resource's file size when the row is created.
     */
    private Integer dl_filesize;
    private Date dl_end_date;
    private Date dl_last_attempt_date;
    /**
     * Foreign key to the Resource, set by ResourceHandler from the resource's database id.
     */
    private Long resourceId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DownloadDao myDao;

    /**
     * Cached resource, plus the resourceId it was loaded for. A mismatch between the two triggers
     * a reload.
     */
    private Resource resource;
    private Long resource__resolvedKey;

    public Download() {
    }

    public Download(Long id) {
        this.id = id;
    }

    /**
     * Sets every column directly. The resource cache stays empty until getResource first loads it.
     */
    public Download(Long id, Date dl_begin_date, Integer dl_attempts, String dl_url, Integer dl_bytes_downloaded, String dl_filepath, Integer dl_filesize, Date dl_end_date, Date dl_last_attempt_date, Long resourceId) {
        this.id = id;
        this.dl_begin_date = dl_begin_date;
        this.dl_attempts = dl_attempts;
        this.dl_url = dl_url;
        this.dl_bytes_downloaded = dl_bytes_downloaded;
        this.dl_filepath = dl_filepath;
        this.dl_filesize = dl_filesize;
        this.dl_end_date = dl_end_date;
        this.dl_last_attempt_date = dl_last_attempt_date;
        this.resourceId = resourceId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, which detaches the entity.
        myDao = daoSession != null ? daoSession.getDownloadDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDl_begin_date() {
        return dl_begin_date;
    }

    public void setDl_begin_date(Date dl_begin_date) {
        this.dl_begin_date = dl_begin_date;
    }

    public Integer getDl_attempts() {
        return dl_attempts;
    }

    public void setDl_attempts(Integer dl_attempts) {
        this.dl_attempts = dl_attempts;
    }

    public String getDl_url() {
        return dl_url;
    }

    public void setDl_url(String dl_url) {
        this.dl_url = dl_url;
    }

    public Integer getDl_bytes_downloaded() {
        return dl_bytes_downloaded;
    }

    public void setDl_bytes_downloaded(Integer dl_bytes_downloaded) {
        this.dl_bytes_downloaded = dl_bytes_downloaded;
    }

    public String getDl_filepath() {
        return dl_filepath;
    }

    public void setDl_filepath(String dl_filepath) {
        this.dl_filepath = dl_filepath;
    }

    public Integer getDl_filesize() {
        return dl_filesize;
    }

    public void setDl_filesize(Integer dl_filesize) {
        this.dl_filesize = dl_filesize;
    }

    public Date getDl_end_date() {
        return dl_end_date;
    }

    public void setDl_end_date(Date dl_end_date) {
        this.dl_end_date = dl_end_date;
    }

    public Date getDl_last_attempt_date() {
        return dl_last_attempt_date;
    }

    public void setDl_last_attempt_date(Date dl_last_attempt_date) {
        this.dl_last_attempt_date = dl_last_attempt_date;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    /** To-one relationship, resolved on first access. */
    public Resource getResource() {
        Long __key = this.resourceId;
        // The first call loads the Resource from the DAO, and later calls return the cached object
        // while resourceId is unchanged. ResourceHandler's callbacks update the resource's status
        // through this object.
        if (resource__resolvedKey == null || !resource__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Resource resourceNew = daoSession.getResourceDao().load(__key);
            synchronized (this) {
                resource = resourceNew;
            	resource__resolvedKey = __key;
            }
        }
        return resource;
    }

    public void setResource(Resource resource) {
        synchronized (this) {
            this.resource = resource;
            // Keeps resourceId in step with the object and marks it resolved, so getResource
            // returns it without a load.
            resourceId = resource == null ? null : resource.getId();
            resource__resolvedKey = resourceId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current fields through the attached DownloadDao.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
