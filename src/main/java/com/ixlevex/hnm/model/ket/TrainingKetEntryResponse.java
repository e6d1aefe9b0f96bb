package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

/**
 * A DuduBase response whose data is a TrainingKetEntry.
 */
public class TrainingKetEntryResponse extends DuduBase {
    TrainingKetEntry data;

    public TrainingKetEntry getData() {
        return data;
    }

    public void setData(TrainingKetEntry data) {
        this.data = data;
    }
}
