/*
 * Tests the message poll. Tearing down MainActivity leads to MessageService being started. On a
 * timed tick the service asks the server for user info, broadcasts the counts under the MsgService
 * action and posts notification 2332, which opens MsgActivity. setUp routes RxJava's computation
 * scheduler to a TestScheduler, so poll can jump 60 seconds at once. tearDown resets RxJava and
 * the default time zone that hour changes.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The message poll: NotifyReceiver starts MessageService, which polls userinfo, broadcasts the counts and notifies. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private final TestScheduler clock = new TestScheduler();
    private final TimeZone zone = TimeZone.getDefault();
    private LeyuApp app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        app = UserCentre.app();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ActivityManager reports an empty list of running processes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        TimeZone.setDefault(zone);
    }

    /** Makes the local hour the given one. */
    private static void hour(int hour) {
        // The zone offset is chosen so the local hour becomes the requested one. Adding 36 keeps
        // the operand non-negative, and %24 - 12 keeps the offset in -12..11. For hour 23 at 10
        // UTC: (23 - 10 + 36) % 24 - 12 = 1 - 12 = -11, and 10 - 11 = -1 wraps to 23.
        int offset = (hour - LocalTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    /** A fresh user with one unread system note (a new fan). */
    private void userWithNote() throws Exception {
        // Element 1 of register's result is used as the fan's lytoken. The fan then follows the
        // freshly signed-up user, which leaves that user one unread note.
        String fan = UserCentre.register("fan")[1];
        UserCentre.signUp("poll");
        UserCentre.call(app.appdomain + "/index/user/follow", "lytoken", fan, "username", app.username);
    }

    private ServiceController<MessageService> poll() {
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        // Advancing the test clock by 60 seconds fires the service's timed poll without real
        // waiting.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        Screens.settle();
        return service;
    }

    private boolean countsBroadcast() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("com.lanlemex.bbs.MsgService".equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void receiverStartsThePollThatNotifiesAndOpensMessages() throws Exception {
        userWithNote();
        hour(12);
        // Running MainActivity through to destroy is what starts MessageService here.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());

        poll();
        Intent counts = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("com.lanlemex.bbs.MsgService".equals(i.getAction())) counts = i;
        assertEquals(1, counts.getIntExtra("notes", 0));
        // The last counts broadcast must report one note, and notification 2332 must say so.
        Notification note = shadowOf(notifications).getNotification(2332);
        assertEquals("您有1条系统通知", shadowOf(note).getContentText());

        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, open).setup().get();
        TextView badge = msg.findViewById(R.id.system_note);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Opening MsgActivity from the notification shows the badge and cancels the notification.
        assertNull(shadowOf(notifications).getNotification(2332));
    }

    @Test
    public void quietHoursAndTheSwitchHoldTheNotice() throws Exception {
        userWithNote();
        // At hour 23 with default settings the poll broadcasts nothing. With is_disturb off but
        // msg_on off it still broadcasts nothing, and NotifyReceiver starts no service. Only with
        // msg_on back on does the poll broadcast and post exactly one notification.
        hour(23);
        poll();
        assertFalse(countsBroadcast());
        SharedPreferencesUtil.saveData(app, "is_disturb", false);
        SharedPreferencesUtil.saveData(app, "msg_on", false);
        poll();
        assertFalse(countsBroadcast());
        new NotifyReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        SharedPreferencesUtil.saveData(app, "msg_on", true);
        poll();
        assertTrue(countsBroadcast());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void expiredTokenOrGuestSignsOut() throws Exception {
        userWithNote();
        app.bbstoken = "lytoken=expired; user=expired";
        hour(12);
        poll();
        // The rejected token signs the user out: the token is emptied, userid drops to 0 and no
        // counts are broadcast. A second poll as a guest posts no notification.
        assertEquals("", app.bbstoken);
        assertEquals(0, app.userid);
        assertFalse(countsBroadcast());
        poll();
        assertEquals(0, shadowOf(notifications).size());
    }
}
