package com.anythink.core.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context, which the library's caller sets once before anything else.
 */
public final class SdkContext {

    private static SdkContext instance;

    private Context context;

    private SdkContext() {
    }

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }

        return instance;
    }

    public void setContext(Context context) {
        // Stored as the application context so no activity is held. context must not be null.
        this.context = context.getApplicationContext();
    }

    /**
     * Null until setContext has run.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Runs at once on the main thread, else posts to the main looper.
     */
    public void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
