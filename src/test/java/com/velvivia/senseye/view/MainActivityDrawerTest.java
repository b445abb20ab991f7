package com.velvivia.senseye.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.OnboardingActivity_;
import com.velvivia.senseye.view.fragments.DashboardPagerFragment;
import com.velvivia.senseye.view.fragments.DevicesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, with the demo user signed in to the backend stand-in: its drawer lists the
 * entries at their Constants positions and swaps the content, and the profile row's logout ends
 * the session.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    private Context app;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void drawerListsTheEntriesAndSwapsTheContent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);

        assertEquals(9, drawer.getAdapter().getCount());
        assertEquals(StandIns.DEMO_EMAIL, title(drawer, 0));
        assertEquals(app.getString(R.string.administration), title(drawer, 2));
        assertEquals(app.getString(R.string.dashboards), title(drawer, 3));
        assertEquals(app.getString(R.string.devices), title(drawer, 4));
        assertEquals(app.getString(R.string.notifications), title(drawer, 6));
        assertEquals(app.getString(R.string.reports), title(drawer, 7));
        assertEquals(app.getString(R.string.billing), title(drawer, 8));
        // Without a drawer index in the intent the dashboards open.
        assertTrue(content(activity) instanceof DashboardPagerFragment);

        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(content(activity) instanceof DevicesFragment);
        assertEquals(4, activity.getLastNavigationDrawerPosition());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheOnboarding() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);

        drawer.getChildAt(0).findViewById(R.id.item_logout_icon).performClick();

        assertEquals("1", SharedPreferencesManager.getStringValue(app, "fromLogout"));
        assertNull(SharedPreferencesManager.getStringValue(app, "token"));
        // The credentials stay, for sign-in to prefill.
        assertEquals(StandIns.DEMO_EMAIL, SharedPreferencesManager.getStringValue(app, "user"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String title(ListView drawer, int position) {
        return ((com.velvivia.senseye.models.MenuItem) drawer.getAdapter().getItem(position)).getTitle();
    }

    private static Object content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
