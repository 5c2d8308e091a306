// Stand-in for Umeng analytics' MobclickAgent: page statistics go nowhere (the served SDK fails Java's bytecode verifier).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
