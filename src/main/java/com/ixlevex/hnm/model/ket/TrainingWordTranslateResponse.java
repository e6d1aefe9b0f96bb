package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

/**
 * A DuduBase response whose data is a TrainingWordTranslate.
 */
public class TrainingWordTranslateResponse extends DuduBase {
    TrainingWordTranslate data;

    public TrainingWordTranslate getData() {
        return data;
    }

    public void setData(TrainingWordTranslate data) {
        this.data = data;
    }
}
