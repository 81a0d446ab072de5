/*
 * Holds usage dates and a launch counter for one record and links it to a Model through the
 * primitive baseid. getModel loads that Model lazily through the DaoSession given to
 * __setDaoSession and caches it against the key it was loaded for. setModel keeps the object,
 * baseid and cache key in step and refuses null. As in Model, getModel, delete, update and refresh
 * throw DaoException until a non-null session is attached.
 */
package com.welvavex.buildings.sketchup.entity;

import com.welvavex.buildings.sketchup.dao.DaoSession;
import com.welvavex.buildings.sketchup.dao.StatisticsDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Statistics {

    private Long id;
    private Date imported_date;
    private Date last_launch_date;
    private Integer launch_count;
    private Date download_finished_date;
    private Date download_initiated_date;
    /**
     * A primitive long that is 0 after the no-argument constructor, so getModel would then look up
     * key 0.
     */
    private long baseid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StatisticsDao myDao;

    private Model model;
    /**
     * Boxed so that null can mean "not yet resolved", which a primitive baseid cannot express.
     */
    private Long model__resolvedKey;

    public Statistics() {
    }

    public Statistics(Long id) {
        this.id = id;
    }

    public Statistics(Long id, Date imported_date, Date last_launch_date, Integer launch_count, Date download_finished_date, Date download_initiated_date, long baseid) {
        this.id = id;
        this.imported_date = imported_date;
        this.last_launch_date = last_launch_date;
        this.launch_count = launch_count;
        this.download_finished_date = download_finished_date;
        this.download_initiated_date = download_initiated_date;
        this.baseid = baseid;
    }

    /** Attaches this entity to a DAO session, or detaches it when given null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getStatisticsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getImported_date() {
        return imported_date;
    }

    public void setImported_date(Date imported_date) {
        this.imported_date = imported_date;
    }

    public Date getLast_launch_date() {
        return last_launch_date;
    }

    public void setLast_launch_date(Date last_launch_date) {
        this.last_launch_date = last_launch_date;
    }

    public Integer getLaunch_count() {
        return launch_count;
    }

    public void setLaunch_count(Integer launch_count) {
        this.launch_count = launch_count;
    }

    public Date getDownload_finished_date() {
        return download_finished_date;
    }

    public void setDownload_finished_date(Date download_finished_date) {
        this.download_finished_date = download_finished_date;
    }

    public Date getDownload_initiated_date() {
        return download_initiated_date;
    }

    public void setDownload_initiated_date(Date download_initiated_date) {
        this.download_initiated_date = download_initiated_date;
    }

    public long getBaseid() {
        return baseid;
    }

    public void setBaseid(long baseid) {
        this.baseid = baseid;
    }

    /** To-one relationship, resolved on first access. */
    public Model getModel() {
        long __key = this.baseid;
        // The long key is autoboxed to a Long, so equals compares values; for example, with 3
        // resolved, setBaseid(4) triggers a reload of model 4.
        if (model__resolvedKey == null || !model__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loaded outside the lock; concurrent callers may each query, and the last assignment
            // wins.
            Model modelNew = daoSession.getModelDao().load(__key);
            synchronized (this) {
                model = modelNew;
            	model__resolvedKey = __key;
            }
        }
        return model;
    }

    public void setModel(Model model) {
        // Because baseid is a primitive and cannot be null, a null model is rejected before any
        // field is changed.
        if (model == null) {
            throw new DaoException("To-one property 'baseid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.model = model;
            // The model's Long id is unboxed into baseid and reused as the resolved key, so
            // getModel returns this model without querying.
            baseid = model.getId();
            model__resolvedKey = baseid;
        }
    }

    /** Convenient call for {@link StatisticsDao#delete(Object)}. Entity must be attached to a DAO context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link StatisticsDao#update(Object)}. Entity must be attached to a DAO context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link StatisticsDao#refresh(Object)}. Entity must be attached to a DAO context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
