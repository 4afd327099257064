/*
 * Gson fills id and path from keys of the same names; both are read-only once parsed.
 */
package com.telrazo.asking.model;

/**
 * An uploaded picture: its cover id and address.
 */
public class AskImgModel {

    private String id;
    private String path;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
