/*
 * Holds offer fields behind plain getters and setters and is shared by the own, exchange and
 * source offer subclasses. It is serializable because LandingPageInfo passes an offer as an Intent
 * extra, so any added field has to be serializable too.
 */
package com.anythink.core.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * What every offer holds: where a click goes and which resources it shows.
 */
public class BaseOffer implements Serializable {

    /**
     * Used as the key in AdClickDelayManager and as offerId in the reports and tracker log lines.
     */
    private String offerId;
    /**
     * Passed to AgentEventReporter as sourceType, for example by ClickResponseParser.
     */
    private int offerSourceType;
    private String title;
    /**
     * Compared by AdClickDelayManager with the name of each newly installed package to decide
     * which app to launch.
     */
    private String packageName;
    private String clickUrl;
    private String deepLinkUrl;
    private String finalUrl;
    private int clickType;
    /**
     * Null means no resources: ResourceChecker then reports ready, and ResourceLoader succeeds
     * without downloading anything.
     */
    private List<String> resourceUrls;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public int getOfferSourceType() {
        return offerSourceType;
    }

    public void setOfferSourceType(int offerSourceType) {
        this.offerSourceType = offerSourceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public List<String> getResourceUrls() {
        return resourceUrls;
    }

    /**
     * Stores the list as given, not a copy, so later changes the caller makes to it show up here.
     */
    public void setResourceUrls(List<String> resourceUrls) {
        this.resourceUrls = resourceUrls;
    }
}
