/*
 * Builds the splash under different stored states and checks which screen it opens next and what
 * it stores. The preference keys "user", "password", "token" and "fromLogout", together with the
 * newest version set through BackendServer.setNewestVersion, decide between onboarding, the main
 * screen and UpdateAppActivity_. storeDemoUser writes the credentials that an earlier sign-in
 * would have left. The update tests also follow the update screen itself: the mandatory case holds
 * the user there, and the optional case returns to the splash with RESULT_OK.
 */
package com.velvivia.senseye.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.OnboardingActivity_;
import com.velvivia.senseye.view.activities.SplashActivity_;
import com.velvivia.senseye.view.activities.UpdateAppActivity;
import com.velvivia.senseye.view.activities.UpdateAppActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

import static com.velvivia.senseye.start.StartPath.next;
import static com.velvivia.senseye.start.StartPath.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: the splash fetches the API key, asks for the newest version and opens the first
 * screen: onboarding without a stored user, the main screen for a stored one, the update screen
 * when the backend knows a newer app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSplashTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		StartPath.startStandIns();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * setup takes the activity through create, start and resume, so the splash's work begins as
	 * soon as it is built.
	 */
	private Activity splash() {
		return Robolectric.buildActivity(SplashActivity_.class).setup().get();
	}

	/**
	 * The password is stored hashed with StandIns.hash, as sign-in stores it, so the splash can
	 * sign in with these values.
	 */
	private void storeDemoUser() {
		SharedPreferencesManager.setStringValue(app, "user", StandIns.DEMO_EMAIL);
		SharedPreferencesManager.setStringValue(app, "password", StandIns.hash(StandIns.DEMO_PASSWORD));
	}

	@Test
	public void freshStartFetchesTheApiKeyAndOpensOnboarding() throws Exception {
		Activity splash = splash();
		// The version label is checked right after setup, before waiting for the next screen.
		assertEquals("1.2.0 SMARTENERGYPROD", ((TextView) splash.findViewById(R.id.text_version)).getText().toString());

		Intent next = next(splash);

		assertEquals(OnboardingActivity_.class.getName(), next.getComponent().getClassName());
		// A stored api_token shows that the splash fetched the API key even though no user was
		// stored.
		assertNotNull(SharedPreferencesManager.getStringValue(app, "api_token"));
	}

	@Test
	public void storedUserIsSignedInAndTakenToTheMainScreen() throws Exception {
		storeDemoUser();

		Intent next = next(splash());

		assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("demo-user-token", SharedPreferencesManager.getStringValue(app, "token"));
	}

	@Test
	public void tokenOfThePreviousAppVersionIsMigratedOrLeadsToOnboarding() throws Exception {
		// A token the backend does not know leads to onboarding.
		SharedPreferencesManager.setStringValue(app, "token", "unknown-token");
		assertEquals(OnboardingActivity_.class.getName(), next(splash()).getComponent().getClassName());

		// A known token is taken over: the splash opens the main screen, writes the matching email
		// under "user" and sets "updateApp" to "1".
		SharedPreferencesManager.setStringValue(app, "token", "demo-user-token");
		assertEquals(MainActivity_.class.getName(), next(splash()).getComponent().getClassName());
		assertEquals(StandIns.DEMO_EMAIL, SharedPreferencesManager.getStringValue(app, "user"));
		assertEquals("1", SharedPreferencesManager.getStringValue(app, "updateApp"));
	}

	@Test
	public void startAfterLogoutOpensOnboardingAndSignsNobodyIn() throws Exception {
		storeDemoUser();
		// With "fromLogout" set to "1", the stored user is ignored even though its credentials are
		// valid.
		SharedPreferencesManager.setStringValue(app, "fromLogout", "1");
		Activity splash = splash();

		assertEquals(OnboardingActivity_.class.getName(), next(splash).getComponent().getClassName());
		// time enough for a sign-in with the stored user, had one started
		assertNull(next(splash, 1000));
		// No token was stored, so no sign-in took place.
		assertNull(SharedPreferencesManager.getStringValue(app, "token"));
	}

	@Test
	public void mandatoryUpdateKeepsTheUserOnTheUpdateScreen() throws Exception {
		// Newest version 2.0.0 against the app's 1.2.0 gives the update screen with code "31",
		// which has no way past it.
		BackendServer.setNewestVersion("2.0.0");
		storeDemoUser();
		Activity splash = splash();

		Intent next = next(splash);
		assertEquals(UpdateAppActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("31", next.getStringExtra(UpdateAppActivity.EXTRA_CODE_UPDATE));
		Activity update = open(next);
		// Both the skip and the update button are hidden. Back does not finish the screen, so the
		// fix button is the only way on.
		assertEquals(View.GONE, update.findViewById(R.id.btn_skip_update).getVisibility());
		assertEquals(View.GONE, update.findViewById(R.id.btn_update_app).getVisibility());
		update.onBackPressed();
		assertFalse(update.isFinishing());

		// The fix button opens the store's details page for the app's package.
		update.findViewById(R.id.btn_fix_update).performClick();
		Intent store = shadowOf(update).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.velvivia.senseye"), store.getData());
		// While the update screen is open, the splash starts no further screen.
		assertNull(next(splash, 500));
	}

	@Test
	public void availableUpdateCanBeSkipped() throws Exception {
		// Newest version 1.3.0 gives code "30", and this update screen offers a skip button.
		BackendServer.setNewestVersion("1.3.0");
		Activity splash = splash();

		Intent next = next(splash);
		assertEquals("30", next.getStringExtra(UpdateAppActivity.EXTRA_CODE_UPDATE));
		Activity update = open(next);
		update.findViewById(R.id.btn_skip_update).performClick();
		assertTrue(update.isFinishing());
		// Skipping finishes the update screen with RESULT_OK, which is the result the splash waits
		// for.
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

		// The result is passed back to the splash by hand. The splash then goes on, and with no
		// stored user that means onboarding.
		shadowOf(splash).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals(OnboardingActivity_.class.getName(), next(splash).getComponent().getClassName());
	}
}
