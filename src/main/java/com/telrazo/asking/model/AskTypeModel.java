/*
 * A Gson-filled id and name pair. Unlike the read-only rows, it has setters, so it can also be
 * built or changed in code.
 */
package com.telrazo.asking.model;

/**
 * A question type, listed in SelAskTypeActivity.
 */
public class AskTypeModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
