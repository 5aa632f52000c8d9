/*
 * Holds the log tag shared by the library's Log calls.
 */
package com.anythink.core.common.base;

public final class Const {

    public final static String LOG_TAG = "basead";

    private Const() {
    }
}
