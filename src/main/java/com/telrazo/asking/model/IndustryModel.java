/*
 * Gson fills id and name from keys of the same names; neither can be changed afterwards.
 */
package com.telrazo.asking.model;

/**
 * A channel (industry) that type 1 questions are filed under.
 */
public class IndustryModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
