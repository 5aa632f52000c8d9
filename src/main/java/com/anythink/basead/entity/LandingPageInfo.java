package com.anythink.basead.entity;

import com.anythink.core.common.model.AdRequestInfo;
import com.anythink.core.common.model.BaseOffer;

import java.io.Serializable;

/**
 * What WebLandPageActivity shows: the URL, and the offer and request it was clicked from.
 */
public class LandingPageInfo implements Serializable {

    /**
     * Serializable so it can travel as an intent extra. Every field must be Serializable too.
     */
    public BaseOffer offer;
    public AdRequestInfo requestInfo;
    public String url;
}
