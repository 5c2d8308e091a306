package com.lanlemex.bbs.leyuapp.utils;

import android.content.Context;

/**
 * Keeps the application context for clipboard use.
 */
public class ClipboardUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
