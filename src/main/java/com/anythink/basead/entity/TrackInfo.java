package com.anythink.basead.entity;

/**
 * The request an event belongs to, and any extra information sent with it.
 */
public class TrackInfo {

    /**
     * Both fields start as null until a caller or subclass sets them.
     */
    public String requestId;
    public String extraInfo;
}
