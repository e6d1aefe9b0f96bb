/*
 * Adds a TrainingCardData payload, in data, to the fields DuduBase holds.
 */
package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

public class TrainingCardResponse extends DuduBase {
    TrainingCardData data;

    public TrainingCardData getData() {
        return data;
    }

    public void setData(TrainingCardData data) {
        this.data = data;
    }
}
