/*
 * Read-only pair of a place code and its name, built from one row of the place lookups.
 */
package com.landedex.group.ui.place;

/**
 * One province, city or area row of place_v5.db: its 6-digit code and its name.
 */
public class SearchComPlace {
    private String id;
    private String name;

    public SearchComPlace(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
