/*
 * Drives the download service under Robolectric by starting it with an intent that carries a
 * download URL, then checks the outcome. A successful download ends in an install intent for the
 * saved package, served through the app's file provider. A failed download ends in a toast, and no
 * activity is started. The download finishes asynchronously, so each test polls with
 * Screens.waitUntil before it asserts anything.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

/** The app download the browsers start for the coupon site's app link. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and creates the service, then sends it one start command with no flags and start id
     * 1, so each call begins exactly one download; the "downloadurl" extra key must be the one the
     * service reads.
     */
    private void download(String url) {
        Robolectric.buildService(DownLoadService.class, new Intent(app, DownLoadService.class).putExtra("downloadurl", url)).create().startCommand(0, 1);
    }

    @Test
    public void downloadsTheAppAndOffersToInstallIt() throws Exception {
        download("http://ffquan.com/app/1375422E");
        // The download does not finish within the start command, so asserting at once would find
        // no started activity yet.
        Screens.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI ends in the last URL path segment with ".apk" appended (1375422E gives
        // 1375422E.apk), and the same name is used for the file in the app's external downloads
        // directory.
        assertEquals("content://com.lanlemex.bbs.leyuapp.fileprovider/download/1375422E.apk", install.getDataString());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1375422E.apk");
        // Opening the saved file as a ZipFile and finding exactly one entry shows a complete
        // archive was written, not just an empty file.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals(1, zip.size());
        }
    }

    @Test
    public void aDownloadThatFailsIsReported() {
        download("http://ffquan.com/app/YOUR_APP_ID");
        Screens.waitUntil(() -> "下载失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // Checked after the toast appears, this shows a failed download never offers an install.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
