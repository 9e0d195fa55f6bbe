// Stand-in for the Smaato SDK's ad settings: it takes the publisher and ad space ids and sends them nowhere.
package com.smaato.soma;

public class AdSettings {
    /**
     * Both ids are dropped here; Smaato's settings keep them.
     */
    public void setPublisherId(long publisherId) {
    }

    public void setAdspaceId(long adspaceId) {
    }
}
