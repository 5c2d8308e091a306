package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanlemex.bbs.leyuapp.fragment.GifFragment;
import com.lanlemex.bbs.leyuapp.fragment.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The GIF pager and the message page, two fragments nothing in the app shows, each added to a bare activity. */
@RunWith(RobolectricTestRunner.class)
public class GifFragmentTest {
    private LeyuApp app;
    private FragmentActivity host;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void flipsThroughTheGifsAndOpensOneLarge() {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, GifFragment.getInstance()).commitNow();
        TextView content = host.findViewById(R.id.content);
        Screens.waitUntil(() -> content.getText().length() > 0);
        assertEquals("NO1：会跳舞的猫", content.getText().toString());
        host.findViewById(R.id.prev).performClick();
        assertEquals("不能再往前了哦~", ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.next).performClick();
        assertEquals("NO2：翻车现场", content.getText().toString());
        host.findViewById(R.id.next).performClick();
        assertEquals("已经到最后一页了哦~", ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.pic).performClick();
        Intent big = shadowOf(app).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("http://nav.standin/static/img/joke12.png", big.getStringExtra("url"));
    }

    @Test
    public void messageFragmentShowsItsPage() {
        MessageFragment fragment = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(host.findViewById(android.R.id.content), fragment.getView().getParent());
    }
}
