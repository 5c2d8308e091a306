/*
 * Drives the settings screens under Robolectric and checks each choice through the code that reads
 * it rather than through a stored value. The message switch is checked by whether NotifyReceiver
 * starts MessageService, the no-image switch through FunctionTool.noimage, and the cache switch by
 * whether a big cache file survives a web page closing. The theme test clicks every swatch in
 * order and then checks that the open MainActivity was replaced. The avatar tests answer
 * AvatarActivity's pick request with a small PNG and wait for the toast that follows the upload.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** The screens the Mine tab opens for the user's settings: SettingActivity, ThemeActivity and AvatarActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = UserCentre.app();
    }

    private static SwitchCompat toggle(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Whether a 31 MB cache outlives a web page closing (X5WebActivity cleans it up when "autoclear" is on). */
    private boolean bigCacheOutlivesAPage() throws Exception {
        File big = new File(app.getCacheDir(), "big");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 31L << 20 is 31 × 1,048,576 = 32,505,856 bytes; setLength gives the file that size
            // without the test writing the bytes.
            f.setLength(31L << 20);
        }
        // The whole lifecycle, ending in destroy, has to run so that the page's close-time cleanup
        // runs before the file is checked.
        Robolectric.buildActivity(X5WebActivity.class, new Intent().putExtra("url", app.appdomain + "/t/101")).setup().destroy();
        return big.exists();
    }

    @Test
    public void switchesAreReadBackByTheirReaders() throws Exception {
        // A fresh screen starts with message and autoclear on and no-image off, which the next two
        // asserts rely on.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(toggle(settings, R.id.msg_on).isChecked() && toggle(settings, R.id.autoclear).isChecked());
        assertFalse(toggle(settings, R.id.noimage).isChecked());
        // performClick toggles a SwitchCompat, so these three clicks flip every switch.
        toggle(settings, R.id.msg_on).performClick();
        toggle(settings, R.id.noimage).performClick();
        toggle(settings, R.id.autoclear).performClick();
        // The receiver is called directly with an empty intent; a null next started service shows
        // that, with messages off, MessageService was not started.
        new NotifyReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(FunctionTool.noimage(app));
        assertTrue(bigCacheOutlivesAPage());

        // A second screen reads the saved state, so an unchecked msg_on proves the first flip was
        // persisted and not only shown.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(toggle(again, R.id.msg_on).isChecked());
        toggle(again, R.id.msg_on).performClick();
        toggle(again, R.id.autoclear).performClick();
        new NotifyReceiver().onReceive(app, new Intent());
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(bigCacheOutlivesAPage());
    }

    @Test
    public void pickingAThemeSavesItAndRecreatesTheShell() {
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = shell.get();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Order matters: the loop expects the i-th swatch to save theme index i, so defalutLayout
        // saves 0 and amberLayout saves 12.
        int[] swatches = {R.id.defalutLayout, R.id.redLayout, R.id.pinkLayout, R.id.brownLayout, R.id.blueLayout, R.id.blueGreyLayout,
                R.id.yellowLayout, R.id.deepPurpleLayout, R.id.greenLayout, R.id.deepOrangeLayout, R.id.greyLayout, R.id.cyanLayout, R.id.amberLayout};
        for (int i = 0; i < swatches.length; i++) {
            theme.findViewById(swatches[i]).performClick();
            assertEquals(i, ThemeUtil.getTheme(app));
        }
        // The first started activity is ThemeActivity itself and the clicked instance is
        // finishing, so a pick reopens the theme screen.
        assertEquals(ThemeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(theme.isFinishing());
        // Draining the main looper runs queued work; only afterwards does the controller hold a
        // different MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, shell.get());
        shell.pause().stop().destroy();
    }

    /** Opens AvatarActivity and answers its picker with a picture. */
    private AvatarActivity pickPicture() throws Exception {
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class).setup().get();
        avatar.findViewById(R.id.choose).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 bitmap compressed to PNG gives a real, decodable file; PNG ignores the
            // quality argument.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same pick intent is handed back, so the result matches the request the screen made.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return avatar;
    }

    @Test
    public void changeAvatarUploadsThePicture() throws Exception {
        UserCentre.signUp("face");
        pickPicture();
        Screens.waitUntil(() -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The message argument shows the actual avatar value if it is not under the forum's upload
        // path.
        assertTrue(app.avatar, app.avatar.startsWith(app.bbsdomain + "/upload/"));
    }

    @Test
    public void avatarWithAnExpiredTokenIsRefused() throws Exception {
        // With an expired token, the upload ends in the please-log-in toast rather than the
        // success toast.
        app.bbstoken = "lytoken=expired";
        pickPicture();
        Screens.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
