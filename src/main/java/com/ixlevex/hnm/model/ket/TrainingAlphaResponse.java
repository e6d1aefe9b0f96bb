/*
 * Adds a TrainingAlphaData payload, in data, to the fields DuduBase holds.
 */
package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

public class TrainingAlphaResponse extends DuduBase {
    TrainingAlphaData data;

    public TrainingAlphaData getData() {
        return data;
    }

    public void setData(TrainingAlphaData data) {
        this.data = data;
    }
}
