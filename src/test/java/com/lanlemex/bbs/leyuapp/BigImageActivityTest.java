/*
 * Opens the full-size image screen either from the jokes screen's picture tab or directly with a
 * url extra, after granting storage permission so saving can write to external storage. The first
 * test dismisses the one-time help dialog, waits for the decoded image, saves it and checks the
 * saved file's folder and name; the second checks that an address that fails to load leaves only
 * the in-progress toast and no files.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.drawable.SketchDrawable;
import me.panpf.sketch.drawable.SketchLoadingDrawable;

/** The image viewer, its image loaded by Sketch from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Granted up front for every test, since saving writes under external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private BigImageActivity open(String url) {
        return Robolectric.buildActivity(BigImageActivity.class, new Intent(app, BigImageActivity.class).putExtra("url", url)).setup().get();
    }

    @Test
    public void aJokesPictureShowsAndSaves() {
        // With the help flag on, the screen shows its help dialog, and the positive button both
        // dismisses it and turns the flag off.
        SharedPreferencesUtil.saveData(app, "imagehelp", true);
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        // Taps the first picture of the second tab, then builds the viewer from the intent that
        // tap started, so it gets the same extras.
        WeixinActivityTest.tab(Robolectric.buildActivity(XiaohuaActivity.class).setup().get(), 1).getChildAt(0).performClick();
        BigImageActivity screen = Robolectric.buildActivity(BigImageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse((Boolean) SharedPreferencesUtil.getData(app, "imagehelp", true));
        SketchImageView image = screen.findViewById(R.id.mBigImage);
        // The loading placeholder also counts as a SketchDrawable, so it is excluded and the wait
        // ends only on the decoded image.
        Screens.waitUntil(() -> image.getDrawable() instanceof SketchDrawable && !(image.getDrawable() instanceof SketchLoadingDrawable));
        assertEquals(64, ((SketchDrawable) image.getDrawable()).getOriginWidth());

        screen.findViewById(R.id.save).performClick();
        Screens.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));
        // The toast is a six-character prefix followed by the path, so substring(6) leaves just
        // the path.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(6));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/leyuapp"), saved.getParentFile());
        // The name must be exactly 14 digits, a dot and a word-character extension, and the file
        // must not be empty.
        assertTrue(saved.getName().matches("\\d{14}\\.\\w+") && saved.length() > 0);
        // Tapping the image closes the viewer.
        image.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBadImageAddressSavesNothing() {
        SharedPreferencesUtil.saveData(app, "imagehelp", false);
        BigImageActivity screen = open("http://app.forum.standin/static/img/none.png");
        screen.findViewById(R.id.save).performClick();
        assertEquals("图片正在保存，请稍后...", ShadowToast.getTextOfLatestToast());
        Screens.settle();
        // The in-progress toast is still the latest after settling, so the failed download adds no
        // further toast.
        assertEquals("图片正在保存，请稍后...", ShadowToast.getTextOfLatestToast());
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/leyuapp").list();
        // The folder may not exist at all; list() then returns null, which counts as zero files.
        assertEquals(0, saved == null ? 0 : saved.length);
    }
}
