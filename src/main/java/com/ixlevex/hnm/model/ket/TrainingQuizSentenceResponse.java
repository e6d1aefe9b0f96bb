package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

/**
 * A DuduBase response whose data is a TrainingQuizSentenceData.
 */
public class TrainingQuizSentenceResponse extends DuduBase {
    TrainingQuizSentenceData data;

    public TrainingQuizSentenceData getData() {
        return data;
    }

    public void setData(TrainingQuizSentenceData data) {
        this.data = data;
    }
}
