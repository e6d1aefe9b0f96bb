/*
 * Carries a single Integer in data alongside the DuduBase fields; it is null when unset.
 */
package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.server.DuduBase;

public class TrainingDoPracticeResponse extends DuduBase {
    Integer data;

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}
