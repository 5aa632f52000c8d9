/*
 * Holds four int settings with getter and setter pairs; each field is 0 until set, and nothing
 * here checks its range. It must stay serializable because AdRequestInfo holds a setting and
 * LandingPageInfo carries an AdRequestInfo as an Intent extra, so any field added here has to be
 * serializable too.
 */
package com.anythink.core.common.model;

import java.io.Serializable;

/**
 * The placement setting that steers a click and a resource load.
 */
public class AdSetting implements Serializable {

    private int deepLinkType;
    private int landingPageType;
    private int apkConfirmType;
    private int loadType;

    public int getDeepLinkType() {
        return deepLinkType;
    }

    public void setDeepLinkType(int deepLinkType) {
        this.deepLinkType = deepLinkType;
    }

    public int getLandingPageType() {
        return landingPageType;
    }

    public void setLandingPageType(int landingPageType) {
        this.landingPageType = landingPageType;
    }

    public int getApkConfirmType() {
        return apkConfirmType;
    }

    public void setApkConfirmType(int apkConfirmType) {
        this.apkConfirmType = apkConfirmType;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }
}
