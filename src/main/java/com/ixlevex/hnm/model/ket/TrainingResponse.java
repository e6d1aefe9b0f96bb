package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

/**
 * A DuduBase response whose data is a TrainingData.
 */
public class TrainingResponse extends DuduBase {
    TrainingData data;

    public TrainingData getData() {
        return data;
    }

    public void setData(TrainingData data) {
        this.data = data;
    }
}
