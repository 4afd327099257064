/*
 * Gson fills id and name from JSON keys of the same names; there are no setters.
 */
package com.telrazo.asking.model;

/**
 * An area a question belongs to.
 */
public class AreaModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
