package com.anythink.basead.entity;

/**
 * What a click learnt about its offer: the click URL, the URL it resolved to and the click id.
 */
public class ClickCacheInfo {

    public String clickUrl;
    public String resultUrl;
    public String clickId;

    /**
     * ClickResponseParser passes dstlink as clickUrl and "" as resultUrl.
     */
    public ClickCacheInfo(String clickUrl, String resultUrl, String clickId) {
        this.clickUrl = clickUrl;
        this.resultUrl = resultUrl;
        this.clickId = clickId;
    }
}
