package com.anythink.core.common.model;

import java.io.Serializable;

/**
 * One ad request: its id, the placement it was made for and that placement's setting.
 */
public class AdRequestInfo implements Serializable {

    public String requestId;
    /**
     * The placement id that every report names.
     */
    public String placementId;
    public AdSetting setting;
}
