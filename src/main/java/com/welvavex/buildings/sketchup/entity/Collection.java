/*
 * Plain greenDAO entity for a collection, holding a contents URL and counts of models and child
 * collections. BaseEntity links to it by id.
 */
package com.welvavex.buildings.sketchup.entity;

public class Collection {

    /**
     * Primary key that BaseEntity.collectionId refers to; getCollection loads a Collection by this
     * value.
     */
    private Long id;
    private String contentsURL;
    /**
     * Boxed, so an unset count stays null rather than 0.
     */
    private Integer modelsCount;
    private Integer collectionCount;

    public Collection() {
    }

    public Collection(Long id) {
        this.id = id;
    }

    public Collection(Long id, String contentsURL, Integer modelsCount, Integer collectionCount) {
        this.id = id;
        this.contentsURL = contentsURL;
        this.modelsCount = modelsCount;
        this.collectionCount = collectionCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContentsURL() {
        return contentsURL;
    }

    public void setContentsURL(String contentsURL) {
        this.contentsURL = contentsURL;
    }

    public Integer getModelsCount() {
        return modelsCount;
    }

    public void setModelsCount(Integer modelsCount) {
        this.modelsCount = modelsCount;
    }

    public Integer getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(Integer collectionCount) {
        this.collectionCount = collectionCount;
    }

}
