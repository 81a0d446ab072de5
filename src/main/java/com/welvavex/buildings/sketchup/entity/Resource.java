/*
 * A plain data holder for one resource file of a model: its path, size, string id, name, type,
 * last update date, URL, short status code and owning model id. It has no session or DAO fields,
 * so unlike Model it cannot load relations, delete itself or update itself; Model.getResources
 * returns lists of these objects.
 */
package com.welvavex.buildings.sketchup.entity;

import java.util.Date;

public class Resource {

    private Long id;
    private String res_filepath;
    private Integer res_filesize;
    private String res_id;
    private String res_name;
    private Integer res_type;
    /**
     * The getter returns this same Date instance rather than a copy, so mutating the returned
     * value changes this resource.
     */
    private Date res_update_date;
    private String res_url;
    /**
     * Stored as a Short, unlike the Integer fields, so callers must pass a short-typed value to
     * the setter and the constructor.
     */
    private Short res_status;
    /**
     * A primitive long, so it is never null and stays 0 when the no-argument constructor is used.
     */
    private long modelId;

    public Resource() {
    }

    public Resource(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order; modelId is the only one that cannot be null.
     */
    public Resource(Long id, String res_filepath, Integer res_filesize, String res_id, String res_name, Integer res_type, Date res_update_date, String res_url, Short res_status, long modelId) {
        this.id = id;
        this.res_filepath = res_filepath;
        this.res_filesize = res_filesize;
        this.res_id = res_id;
        this.res_name = res_name;
        this.res_type = res_type;
        this.res_update_date = res_update_date;
        this.res_url = res_url;
        this.res_status = res_status;
        this.modelId = modelId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRes_filepath() {
        return res_filepath;
    }

    public void setRes_filepath(String res_filepath) {
        this.res_filepath = res_filepath;
    }

    public Integer getRes_filesize() {
        return res_filesize;
    }

    public void setRes_filesize(Integer res_filesize) {
        this.res_filesize = res_filesize;
    }

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public String getRes_name() {
        return res_name;
    }

    public void setRes_name(String res_name) {
        this.res_name = res_name;
    }

    public Integer getRes_type() {
        return res_type;
    }

    public void setRes_type(Integer res_type) {
        this.res_type = res_type;
    }

    public Date getRes_update_date() {
        return res_update_date;
    }

    public void setRes_update_date(Date res_update_date) {
        this.res_update_date = res_update_date;
    }

    public String getRes_url() {
        return res_url;
    }

    public void setRes_url(String res_url) {
        this.res_url = res_url;
    }

    public Short getRes_status() {
        return res_status;
    }

    public void setRes_status(Short res_status) {
        this.res_status = res_status;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

}
