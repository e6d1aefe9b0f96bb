/*
 * Wraps a QuizQuestionModel in its data field; unlike the sibling responses, it does not extend
 * DuduBase.
 */
package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.model.question.QuizQuestionModel;

public class DuduQuestion {
    QuizQuestionModel data;

    public QuizQuestionModel getData() {
        return data;
    }

    public void setData(QuizQuestionModel data) {
        this.data = data;
    }
}
