/*
 * Top-level quiz payload in which the book, quick_check and questions parts mirror the keys of a
 * JSON object, while baseUrl and remote are extra settings stored alongside them. The nested parts
 * are plain beans, so nothing here validates them or links them to each other.
 */
package com.ixlevex.hnm.model.question;

import java.util.List;

public class QuizQuestionModel {
    /**
     * "book" : {},
     */
    QuizBook book;
    /**
     * "quick_check" : {},
     */
    QuizQuickCheck quick_check;
    /**
     * "questions" : [],
     */
    List<QuizQuestionEntry> questions;


    /**
     * Stored apart from QuizQuickCheck's own base_url, and nothing in this class copies one into
     * the other.
     */
    String baseUrl;
    /**
     * remote : true加载远程题目
     */
    boolean remote;

    public QuizBook getBook() {
        return book;
    }

    public void setBook(QuizBook book) {
        this.book = book;
    }

    public QuizQuickCheck getQuick_check() {
        return quick_check;
    }

    public void setQuick_check(QuizQuickCheck quick_check) {
        this.quick_check = quick_check;
    }

    public List<QuizQuestionEntry> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuizQuestionEntry> questions) {
        this.questions = questions;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The field is a primitive boolean, so it reads false when the value was never set.
     */
    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }
}
