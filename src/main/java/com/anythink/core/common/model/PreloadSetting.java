package com.anythink.core.common.model;

/**
 * The setting of a preload placement.
 */
public class PreloadSetting extends AdSetting {
}
