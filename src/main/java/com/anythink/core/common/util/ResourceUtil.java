package com.anythink.core.common.util;

import android.content.Context;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The id of a resource found by name in the context's package, 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, and 0 is never a valid resource id, so
        // callers can test for it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
