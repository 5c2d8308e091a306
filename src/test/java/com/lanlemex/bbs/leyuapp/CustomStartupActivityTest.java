/*
 * Clears AppCompat's static record of activity delegates, then builds the custom start-image
 * screen, picks an image through a simulated gallery result and restores the default. The picked
 * image is inserted into the shadow media store so its content URI can be returned as the result;
 * the screen must then store a path under Pictures whose name starts with start and ends in .jpg,
 * toast success and show the restore button, which clears the stored path.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collection;

/** The custom start image (nothing in the app opens this screen), started directly. */
@RunWith(RobolectricTestRunner.class)
public class CustomStartupActivityTest {

    /** The screen switches the night mode, which recreates every open activity: forget those earlier tests left open. */
    @Before
    public void setUp() throws Exception {
        // The field is static, so it is read with get(null); getDeclaredField throws
        // NoSuchFieldException if the AppCompat in use has no field of this name.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();
    }

    @Test
    public void picksAGalleryImageAsTheStartImageAndRestoresTheDefault() {
        LeyuApp app = (LeyuApp) RuntimeEnvironment.getApplication();
        // An empty stored path puts the screen in its default state, with restore hidden.
        SharedPreferencesUtil.saveData(app, "startImage", "");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomStartupActivity screen = Robolectric.buildActivity(CustomStartupActivity.class).setup().get();
        // The footer must end with a space and the app's version name.
        assertTrue(((TextView) screen.findViewById(R.id.bottom_text)).getText().toString().endsWith(" " + app.versionName));
        View upload = screen.findViewById(R.id.uploadImage), restore = screen.findViewById(R.id.restore);
        assertEquals(View.GONE, restore.getVisibility());

        upload.performClick();
        // The upload button must start, for a result, a pick over external image media.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "start.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into the shadow content resolver yields a content URI to hand back as the
        // picked data.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Answering the same pick intent routes the result to the screen's onActivityResult.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(SharedPreferencesUtil.getData(app, "startImage", "").toString().matches(".*/Pictures/start.*\\.jpg"));
        assertEquals("设置自定义启动图成功，重启APP即可生效！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, restore.getVisibility());

        restore.performClick();
        // Reading with "x" as fallback proves the key now holds an empty string rather than having
        // been removed.
        assertEquals("", SharedPreferencesUtil.getData(app, "startImage", "x"));
        assertEquals(View.VISIBLE, upload.getVisibility());
    }
}
