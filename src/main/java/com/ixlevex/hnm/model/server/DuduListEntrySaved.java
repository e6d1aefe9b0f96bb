/*
 * Extends DuduListEntry with a DuduRazQuiz and a jsonUrl string; the explicit no-argument
 * constructor keeps it creatable by reflection-based deserialization.
 */
package com.ixlevex.hnm.model.server;

public class DuduListEntrySaved extends DuduListEntry{
    public DuduListEntrySaved(){}

    DuduRazQuiz quiz;

    public DuduRazQuiz getQuiz() {
        return quiz;
    }

    public void setQuiz(DuduRazQuiz quiz) {
        this.quiz = quiz;
    }


    String jsonUrl;
    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

}
