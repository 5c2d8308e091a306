/*
 * Signs in, passes the session to the web cookie store through FunctionTool.syncCookie, then
 * starts InfoActivity and checks its text. The check covers how the text begins, one line in the
 * middle and how it ends, then confirms that the copy button puts that same text on the clipboard
 * and shows a toast.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.lanlemex.bbs.leyuapp.utils.FunctionTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device information (nothing in the app opens this screen), started directly. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void showsTheDeviceInformationAndCopiesIt() throws Exception {
        LeyuApp app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        // Sign-in and the cookie sync happen before the activity is built, whose text is expected
        // to end with lines reading true.
        Screens.signIn("alice", "alice123");
        FunctionTool.syncCookie(app, app);
        InfoActivity screen = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String info = ((TextView) screen.findViewById(R.id.info)).getText().toString();
        // The text must start with the app's versionName line followed by the system version line;
        // passing info as the message prints the whole text when the check fails.
        assertTrue(info, info.startsWith("当前应用版本：" + app.versionName + "\n系统版本号：35\n"));
        assertTrue(info, info.contains("\nX5内核：不支持\n") && info.endsWith("\nbst:true\nwc:true\nwc=bst:true"));
        screen.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the full text shown on screen, not a part of it.
        assertEquals(info, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
    }
}
