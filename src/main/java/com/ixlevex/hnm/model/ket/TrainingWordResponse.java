package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

/**
 * A DuduBase response whose data is a TrainingWordData.
 */
public class TrainingWordResponse extends DuduBase {
    TrainingWordData data;

    public TrainingWordData getData() {
        return data;
    }

    public void setData(TrainingWordData data) {
        this.data = data;
    }
}
