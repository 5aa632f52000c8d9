package com.anythink.core.common.model;

/**
 * An exchange offer from a numbered source.
 */
public class SourceOffer extends AdxOffer {

    /**
     * 0 until setSourceId runs.
     */
    private int sourceId;

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
