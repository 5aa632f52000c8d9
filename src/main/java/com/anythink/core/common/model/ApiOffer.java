package com.anythink.core.common.model;

/**
 * An exchange offer served through the API. Its direct-link flag comes from the OfferSetting.
 */
public class ApiOffer extends AdxOffer {
}
