/*
 * Mutable set of request parameters, built by chaining setters that each return this. Two getters
 * normalize unset values: getImage turns an empty string into null, and getPage turns 0 into 1.
 * toString goes through the getters, so it prints the normalized values rather than the raw
 * fields.
 */
package app.model;

import java.io.Serializable;

/**
 * Parameters used for API requests
 */
public class SearchParams implements Serializable {

    private String query;

    private int page;

    private String name;
    
    private String image;
    
    private String type;
    
    private String totalMusics;

    /**
     * Getters / Setters
     */

    public String getImage() {
        // Both null and empty come back as null, so callers test only one case; any other string,
        // even a blank one, passes through unchanged.
        if (this.image != null && this.image.isEmpty()) {
            return null;
        }
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    /**
     * @return the page
     */
    public int getPage() {
        // 0 is the int default when setPage was never called; negative pages are returned
        // unchanged.
        if (this.page == 0) {
            return 1;
        }
        return this.page;
    }

    public String getQuery() {
        return this.query;
    }

    public String getTotalMusics() {
        return this.totalMusics;
    }

    public String getType() {
        return this.type;
    }

    public SearchParams setImage(String image) {
        this.image = image;
        return this;
    }

    public SearchParams setName(String name) {
        this.name = name;
        return this;
    }

    public SearchParams setPage(int page) {
        this.page = page;
        return this;
    }

    public SearchParams setQuery(String query) {
        this.query = query;
        return this;
    }

    public SearchParams setTotalMusics(String totalMusics) {
        this.totalMusics = totalMusics;
        return this;
    }

    public SearchParams setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        // A fresh instance prints page=1 and image=null, even though the page field holds 0.
        return "Parameters(query=" + this.getQuery() + ", page=" + this.getPage() + ", name=" + this.getName() + ", image=" + this.getImage() + ", type=" + this.getType() + ", totalMusics=" + this.getTotalMusics() + ")";
    }

}
