package com.lanlemex.bbs.leyuapp;

import android.app.Activity;
import android.view.WindowManager;

/** Window set-up of the screens that show X5 pages. */
public class APIWebviewTBS {
    private static final APIWebviewTBS API_WEBVIEW = new APIWebviewTBS();

    public static APIWebviewTBS getAPIWebview() {
        return API_WEBVIEW;
    }

    /** X5 plays video in the page only in a hardware-accelerated window. */
    public void initTBSActivity(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
