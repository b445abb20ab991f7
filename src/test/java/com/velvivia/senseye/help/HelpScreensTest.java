/*
 * Drives the help screens through Robolectric with a signed-in demo user and a local backend that
 * StandIns starts before each test and stops after it. Screens are built with
 * buildActivity(...).setup(), and whatever a screen starts next is read from the shadow's
 * started-activity queue instead of being launched. Most checks read visible text through texts(),
 * which walks the view tree, so tests idle the main looper first where content is posted. The port
 * test polls with waitFor, idling and sleeping between checks, until the status text reports the
 * test has ended.
 */
package com.velvivia.senseye.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.view.activities.AboutUsActivity_;
import com.velvivia.senseye.view.activities.ContactActivity_;
import com.velvivia.senseye.view.activities.DisplayWebActivity;
import com.velvivia.senseye.view.activities.DisplayWebActivity_;
import com.velvivia.senseye.view.activities.FaqActivity_;
import com.velvivia.senseye.view.activities.HelpActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.TestPortsActivity_;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The help screens, from the main screen's drawer: FAQ, about us, contact, test ports and the
 * legal page, with the content of their assets and the test ports against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * The Robolectric application, used for string resources, the connectivity service and
     * building intents.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        // The backend is started before the sign-in call and stopped in tearDown, so each test
        // runs against its own start of it.
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void drawerOpensHelpAndEachRowItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Clicking the drawer's help row records the intent to start HelpActivity_ instead of
        // launching it, so the test builds that screen itself from the intent.
        drawer.performItemClick(drawer.getChildAt(MainActivity.NAV_DRAWER_POSITION_HELP), MainActivity.NAV_DRAWER_POSITION_HELP, 0);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity_.class.getName(), help.getComponent().getClassName());

        HelpActivity_ helpScreen = Robolectric.buildActivity(HelpActivity_.class, help).setup().get();
        ListView rows = helpScreen.findViewById(R.id.help_list);
        // Five rows, matched against the five target screens in row order.
        assertEquals(5, rows.getAdapter().getCount());
        Class<?>[] screens = {FaqActivity_.class, AboutUsActivity_.class, ContactActivity_.class, TestPortsActivity_.class, DisplayWebActivity_.class};
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(rows.getChildAt(i), i, i);
            // Each read removes the intent from the queue, so every pass of the loop sees only the
            // intent from its own click.
            Intent next = shadowOf(helpScreen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void faqHasOneTabPerSectionWithItsQuestions() {
        FaqActivity_ faq = Robolectric.buildActivity(FaqActivity_.class).setup().get();
        // Idling runs work posted during setup, after which the pager adapter and tabs are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = faq.findViewById(R.id.pager);

        assertEquals(3, pager.getAdapter().getCount());
        List<String> tabs = texts(faq.findViewById(R.id.tab_layout));
        assertEquals(3, tabs.size());
        for (int i = 0; i < 3; i++) {
            // Each tab's text must equal the pager's title at the same index.
            assertEquals(pager.getAdapter().getPageTitle(i).toString(), tabs.get(i));
        }
        // Only pages that the pager has already created as child views are read here.
        List<String> shown = texts(pager);
        assertTrue(shown.toString(), shown.contains("What does the app show?"));
        assertTrue(shown.contains("The consumption, power and cost of every meter and group you have, in real time and as charts of past periods."));
    }

    @Test
    public void aboutUsShowsTheAsset() {
        AboutUsActivity_ about = Robolectric.buildActivity(AboutUsActivity_.class).setup().get();

        assertEquals("About us", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
        // Only the start of the asset text is checked, so changes further on in the text do not
        // break this test.
        assertTrue(((TextView) about.findViewById(R.id.about_us)).getText().toString().startsWith("Senseye helps homes"));
        assertEquals("https://example.com", ((TextView) about.findViewById(R.id.web)).getText().toString());
    }

    /**
     * The h1200dp qualifier gives a tall screen so the contact list builds a view for every row;
     * texts() reads only child views that exist, so rows off the screen would be missing.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void contactListsAddressPhoneMailAndWeb() {
        ContactActivity_ contact = Robolectric.buildActivity(ContactActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Texts are joined by newlines, so a failed check prints everything the list shows.
        String shown = String.join("\n", texts(contact.findViewById(R.id.contact_list_view)));

        assertTrue(shown, shown.contains("1 Example Street"));
        assertTrue(shown, shown.contains("Example City"));
        assertTrue(shown, shown.contains("+00 000 000 000"));
        assertTrue(shown, shown.contains("support@example.com"));
        assertTrue(shown, shown.contains("https://example.com"));
    }

    @Test
    public void legalPageLoadsItsUrlAndOfflineShowsTheInformationDialog() {
        String url = app.getString(R.string.legal_info_url_velvivia);
        // DisplayWebActivity.from builds the intent that carries the URL; while online, the
        // WebView's last loaded URL must be exactly that one.
        DisplayWebActivity_ web = Robolectric.buildActivity(DisplayWebActivity_.class, DisplayWebActivity.from(app, url)).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network now reports disconnected Wi-Fi; the first screen is already built, so
        // only the screen built next sees this.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        DisplayWebActivity_ offline = Robolectric.buildActivity(DisplayWebActivity_.class, DisplayWebActivity.from(app, url)).setup().get();
        // Idling lets the dialog fragment transaction commit before the fragment is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the WebView loads nothing at all.
        assertEquals(null, shadowOf((WebView) offline.findViewById(R.id.web_view)).getLastLoadedUrl());
        DialogFragment info = (DialogFragment) offline.getSupportFragmentManager().findFragmentByTag("GenericInfoDialog");
        assertNotNull(info);
        assertEquals(app.getString(R.string.connectivity_error),
                ((TextView) info.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The timeout ends this test if it hangs, because waitFor in this class has no deadline of its
     * own.
     */
    @Test(timeout = 30000)
    public void testPortsPassesTheBackendAndFailsAnUnreachableFirmwareHost() throws Exception {
        TestPortsActivity_ ports = Robolectric.buildActivity(TestPortsActivity_.class).setup().get();
        ports.findViewById(R.id.btn_cancel).performClick();
        // Cancel leaves the port test for the FAQ screen.
        assertEquals(FaqActivity_.class.getName(), shadowOf(ports).getNextStartedActivity().getComponent().getClassName());

        // The firmware host is the backend URL's host (loopback), whose port 80 refuses.
        ports.findViewById(R.id.btn_test_ports).performClick();
        // idleFor moves the main looper's clock forward three seconds, which runs tasks posted
        // with delays up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView status = ports.findViewById(R.id.tv_test_status);
        // Polls until the status shows the finished message, and the result icons are checked only
        // after that.
        waitFor(() -> app.getString(R.string.test_finished).equals(status.getText().toString()));

        // Port 8080 passes, while ports 80 and 53 show their failure icons.
        assertEquals(View.VISIBLE, ports.findViewById(R.id.test_ports_8080_success_img).getVisibility());
        assertEquals(View.VISIBLE, ports.findViewById(R.id.test_ports_80_failure_img).getVisibility());
        assertEquals(View.VISIBLE, ports.findViewById(R.id.test_ports_53_failure_img).getVisibility());
    }

    /**
     * Walks the tree depth-first in child order and collects the text of every TextView, including
     * subclasses such as buttons. Other leaf views add nothing, and a null view gives an empty
     * list.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Idles the main looper, checks, and sleeps 50 ms in real time between checks so work off the
     * main thread can finish. It has no deadline, so only the test's timeout ends a wait that
     * never succeeds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
