/*
 * Steps the tests share. startServer clears static state, starts a ShopServer and hands its
 * address to the app through the landedex.server property. idleUntil runs Robolectric's paused
 * main looper while the server answers on its own threads. login writes the prefs a login leaves,
 * and texts collects what a screen visibly shows. Tests call startServer first, then login, then
 * build screens and wait on their texts or toasts.
 */
package com.landedex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.landedex.group.fragment.factory.FragmentFactory;
import com.landedex.group.util.SharedPrefs;
import com.landedex.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared test steps: the server stand-in, waiting for its answers, a logged-in user, what a screen shows. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the server stand-in on 127.0.0.1 and points the app's server setting at it. Also
     * drops what an earlier test left in process-wide state: the tab fragments FragmentFactory
     * keeps, and ButterKnife's click guard when its posted re-arm never ran.
     */
    public static ShopServer startServer() throws java.io.IOException {
        ReflectionHelpers.setStaticField(FragmentFactory.class, "fragments", new HashMap<>());
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ShopServer server = ShopServer.start();
        // Set after start so it carries this server's url; a later startServer overwrites it.
        System.setProperty("landedex.server", server.url());
        return server;
    }

    /**
     * Runs the main looper until the condition holds (the server's answers arrive on other threads).
     * The paused clock moves on with the wait, or background loopers' delayed messages (Picasso
     * hands finished images on 200 ms late) would never run.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        // The deadline is ten seconds of wall-clock time, not looper time, because the answer
        // comes from another thread.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which is an Error, so the catch below does not
                    // wrap it.
                    fail("condition not met in time");
                }
                // Each round moves the paused looper clock 5 ms and runs what is due, then sleeps
                // 5 ms so other threads can deliver.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // An exception from the condition, such as a view not there yet, ends the wait at once
            // instead of being retried.
            throw new AssertionError(e);
        }
        // One more idle runs what was posted right after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and shows a screen for the intent, as the system does. */
    public static <T extends Activity> T build(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idles once after setup so work posted during creation has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the activity started last, checked to be the given one. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null means nothing was started since the last read.
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The view of MainActivity's tab at that position. */
    public static View tab(int position) {
        return FragmentFactory.getFragment(position).getView();
    }

    /** Saves the prefs LoginActivity writes on a successful login. */
    public static void login(String uid, String name, String phone) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs prefs = new SharedPrefs(context);
        prefs.saveString("user_uid", uid);
        prefs.saveString("user_name", name);
        prefs.saveString("user_phone", phone);
    }

    /** The texts of the shown TextViews (buttons included) of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so a text counts only if
        // every view from the start view down to it is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their texts count too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first in child index order, which gives layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
