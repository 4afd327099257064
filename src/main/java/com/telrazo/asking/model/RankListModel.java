/*
 * Wraps a single content string; the empty constructor leaves it null until setContent runs.
 */
package com.telrazo.asking.model;

public class RankListModel {
    String content;
    public  RankListModel(){


    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
