/*
 * Opens ShareActivity on its own, clicks its copy button, and checks two results: the first
 * clipboard item begins with the app's recommendation text, and the latest toast says the share
 * link was copied.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app (nothing in the app opens this screen), started directly. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void copiesTheShareText() {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        screen.findViewById(R.id.copy).performClick();
        // The clipboard is read through the same screen context that wrote it.
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Hi，给你推荐一款神奇的APP"));
        assertEquals("分享链接已复制，赶紧去分享吧~", ShadowToast.getTextOfLatestToast());
    }
}
