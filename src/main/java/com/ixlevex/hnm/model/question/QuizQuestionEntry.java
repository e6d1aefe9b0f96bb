/*
 * Pairs one question with its answer list through two plain fields, each read or replaced whole by
 * its getter and setter.
 */
package com.ixlevex.hnm.model.question;

import java.util.List;

/**
 * One entry of "questions" : [], {"question":{...},"answers":[...]}. answers is null when absent.
 */
public class QuizQuestionEntry {
    /**
     * Null when the key is absent.
     */
    QuizQuestion question;
    List<QuizAnswer> answers;

    public QuizQuestion getQuestion() {
        return question;
    }

    public void setQuestion(QuizQuestion question) {
        this.question = question;
    }

    public List<QuizAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<QuizAnswer> answers) {
        this.answers = answers;
    }
}
