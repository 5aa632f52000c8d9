package com.anythink.basead.entity;

/**
 * The size of the ad view and where the touch went down and up, for the click URL's macros.
 */
public class ClickPosition {

    public int reqWidth;
    public int reqHeight;
    public int width;
    public int height;
    /**
     * Touch coordinates; any field never set stays 0.
     */
    public int downX;
    public int downY;
    public int upX;
    public int upY;
}
