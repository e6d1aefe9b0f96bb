package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

/**
 * A DuduBase response whose data is a TrainingQuizExplainData.
 */
public class TrainingQuizExplainResponse extends DuduBase {
    TrainingQuizExplainData data;

    public TrainingQuizExplainData getData() {
        return data;
    }

    public void setData(TrainingQuizExplainData data) {
        this.data = data;
    }
}
