/*
 * Drives the app's launch path under Robolectric against a local ShopServer that is started before
 * each test and stopped after it. The path runs from the splash screen to either the guide or the
 * main screen, depending on a saved flag, and then to the main tabs filling with server data.
 * leaveSplash builds the splash screen, advances the main looper three seconds and returns the
 * intent the splash started, which the tests compare against the expected screen. show lets the
 * main looper run briefly so posted work settles, then prints the screen's texts.
 */
package com.landedex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.landedex.group.ui.GuideActivity;
import com.landedex.group.ui.MainActivity;
import com.landedex.group.ui.SplashActivity;
import com.landedex.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The launch job, and the start command (README): prints each screen that comes up and the
 * texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class LaunchTest {

    /**
     * A fresh server for every test, so data one test changes never reaches another.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartShowsGuideThenMainTabs() {
        // With no "enter_guide" flag stored yet, the splash must hand off to the guide.
        Intent next = leaveSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(1);
        // Printed after the pager was moved to index 1, just before the start button is tapped.
        show(guide);
        guide.findViewById(R.id.start).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // the next start.
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the guide's own intent, so whatever that intent carries
        // reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_group);
        assertEquals(4, tabs.getChildCount());
        // The home tab loads asynchronously; the wait ends once any server team title appears
        // among tab 0's texts, so the test does not depend on team order.
        TestSupport.idleUntil(() -> server.state().teams.stream()
                .anyMatch(team -> TestSupport.texts(TestSupport.tab(0)).contains(team.title)));
        show("Home tab", TestSupport.tab(0));

        ((RadioButton) main.findViewById(R.id.rb_shop)).setChecked(true);
        // Read from server state, so the check follows whatever shops the server holds.
        String shop = server.state().shops.get(0).title;
        TestSupport.idleUntil(() -> TestSupport.texts(TestSupport.tab(1)).contains(shop));
        show("Shop tab", TestSupport.tab(1));

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification must exist by now; its title and text are printed, not
        // asserted.
        assertEquals(1, notifications.size());
        System.out.println("notification: " + shadowOf(notifications.get(0)).getContentTitle()
                + " / " + shadowOf(notifications.get(0)).getContentText());
    }

    @Test
    public void secondStartGoesStraightToMain() {
        // Storing the flag as true makes the splash skip the guide.
        new com.landedex.group.util.SharedPrefs(RuntimeEnvironment.getApplication()).saveBoolean("enter_guide", true);
        assertEquals(MainActivity.class.getName(), leaveSplash().getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back during the splash must finish it at once.
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // Even after the same three seconds leaveSplash waits, the destroyed splash must have
        // started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    private Intent leaveSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // idleFor runs every main-looper task due within these three simulated seconds, including
        // the splash's hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void show(Activity activity) {
        // Fifty simulated milliseconds let pending posted work run before the texts are collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void show(String screen, View view) {
        System.out.println("screen " + screen + ": " + TestSupport.texts(view));
    }
}
