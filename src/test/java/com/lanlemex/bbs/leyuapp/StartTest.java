package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The start: launched as Android launches a launcher, through the splash to the four tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @SuppressWarnings("unchecked")
    @Test
    public void launcherRunsTheSplashIntoTheFourTabs() throws Exception {
        LeyuApp app = (LeyuApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is read from the resolved launch intent, so the test follows whichever
        // activity the manifest marks as the launcher.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        Screens.shot(welcome, "start-0-splash");

        // Advances the paused main looper 1.5 seconds; if the splash has started nothing by then,
        // next is null and the following assert throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        Screens.settle();

        CommonTabLayout tabs = main.findViewById(R.id.tl_2);
        ViewPager pager = main.findViewById(R.id.vp_2);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"search", "home", "bankuai", "mine"};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            Screens.settle();
            assertEquals(i, tabs.getCurrentTab());
            Screens.shot(main, "start-" + (i + 1) + "-" + names[i]);
        }
    }
}
