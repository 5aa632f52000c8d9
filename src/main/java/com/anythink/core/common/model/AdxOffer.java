package com.anythink.core.common.model;

/**
 * An offer served by the ad exchange. Its events go to OfferEventTracker.
 */
public class AdxOffer extends BaseOffer {
}
