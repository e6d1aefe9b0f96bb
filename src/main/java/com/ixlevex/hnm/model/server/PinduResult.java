/*
 * Response wrapper adding a PinduData payload, exposed as data, to the DuduBase fields.
 */
package com.ixlevex.hnm.model.server;

public class PinduResult extends DuduBase{
    PinduData data;

    public PinduData getData() {
        return data;
    }

    public void setData(PinduData data) {
        this.data = data;
    }
}
