package com.ixlevex.hnm.model.server;

import java.util.List;

/**
 * Payload of PinduResult: the spelling quizzes, and the media in tasks, relative to baseUrl, that
 * are downloaded first. Both lists are null when absent.
 */
public class PinduData {
    String baseUrl;
    List<String> tasks;
    List<PinduQuiz> quizs;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<String> getTasks() {
        return tasks;
    }

    public void setTasks(List<String> tasks) {
        this.tasks = tasks;
    }

    public List<PinduQuiz> getQuizs() {
        return quizs;
    }

    public void setQuizs(List<PinduQuiz> quizs) {
        this.quizs = quizs;
    }
}
