/*
 * Covers the way from onboarding to sign-in and what sign-in does with each input. The demo
 * credentials open the main screen, finish the sign-in screen and store the token and hashed
 * password. With the API-key box checked, a key the screen finds too short is refused with error4,
 * while a long enough one is stored under "haveAnAPI" and sign-in succeeds. A wrong password or an
 * empty email shows error1 and stores no token. The help panel leads to forgot-password, which
 * shows error2 for an unknown email and finishes once the mail is sent for a known one.
 */
package com.velvivia.senseye.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.ForgotPasswordActivity_;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.OnboardingActivity_;
import com.velvivia.senseye.view.activities.SignInActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.velvivia.senseye.start.StartPath.next;
import static com.velvivia.senseye.start.StartPath.open;
import static com.velvivia.senseye.start.StartPath.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding's slides and its way to sign-in; sign-in against the backend, its messages, and its
 * help panel's way to the forgotten-password screen. The API session is open, as the splash
 * leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSignInTest {

	/** The user-typed API key the backend stand-in is seeded with (README). */
	private static final String USER_API_KEY = "senseye-user-api-key-"
			+ "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

	/**
	 * The application context, used for string resources and shared preferences.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		StartPath.startStandIns();
		app = RuntimeEnvironment.getApplication();
		// Called before any screen is built so sign-in runs on an already open API session. Its
		// result is not kept.
		LocalCacheUtils.getAPIKey(app);
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * Also checks that onboarding's pager holds exactly three slides before tapping sign-in, so
	 * every test repeats that check. It then opens the SignInActivity_ that the tap started.
	 */
	private Activity signIn() throws Exception {
		Activity onboarding = Robolectric.buildActivity(OnboardingActivity_.class).setup().get();
		assertEquals(3, ((ViewPager) onboarding.findViewById(R.id.pager)).getAdapter().getCount());
		onboarding.findViewById(R.id.btn_sign_in).performClick();
		Intent next = next(onboarding);
		assertEquals(SignInActivity_.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	/**
	 * Sets email and password and submits. The API-key box and field stay as the test left them,
	 * which lets one test change only the key between attempts.
	 */
	private static void enter(Activity signIn, String email, String password) {
		((EditText) signIn.findViewById(R.id.et_email)).setText(email);
		((EditText) signIn.findViewById(R.id.et_password)).setText(password);
		signIn.findViewById(R.id.btn_sign_in).performClick();
	}

	@Test
	public void onboardingLeadsToSignInWhichOpensTheMainScreen() throws Exception {
		Activity signIn = signIn();

		enter(signIn, StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD);

		assertEquals(MainActivity_.class.getName(), next(signIn).getComponent().getClassName());
		assertTrue(signIn.isFinishing());
		// The backend answers the demo credentials with "demo-user-token", and the screen keeps it
		// under "token".
		assertEquals("demo-user-token", SharedPreferencesManager.getStringValue(app, "token"));
		// The stored password is the value StandIns.hash gives for the plain password, not the
		// plain text.
		assertEquals(StandIns.hash(StandIns.DEMO_PASSWORD), SharedPreferencesManager.getStringValue(app, "password"));
	}

	@Test
	public void aUsersOwnApiKeyOpensTheSessionTheSignInUses() throws Exception {
		Activity signIn = signIn();
		((CheckBox) signIn.findViewById(R.id.ck_apikey)).setChecked(true);
		EditText key = signIn.findViewById(R.id.et_apikey);

		// The app's own key is too short for the screen.
		key.setText("senseye-demo-api-key");
		// A key that is too short must stop sign-in before anything is stored: the toast shows
		// error4 and the screen stays open.
		enter(signIn, StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD);
		assertEquals(app.getString(R.string.error4), toast());
		assertFalse(signIn.isFinishing());

		// The second attempt uses the same screen with only the key changed. It succeeds, and the
		// typed key is kept as typed under "haveAnAPI".
		key.setText(USER_API_KEY);
		enter(signIn, StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD);
		assertEquals(MainActivity_.class.getName(), next(signIn).getComponent().getClassName());
		assertEquals(USER_API_KEY, SharedPreferencesManager.getStringValue(app, "haveAnAPI"));
		assertEquals("demo-user-token", SharedPreferencesManager.getStringValue(app, "token"));
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsTheAppsMessage() throws Exception {
		Activity signIn = signIn();

		enter(signIn, StandIns.DEMO_EMAIL, "wrong");
		assertEquals(app.getString(R.string.error1), toast());
		ShadowToast.reset();
		// An empty email gives the same message as a wrong password, so both attempts are checked
		// against error1.
		enter(signIn, "", StandIns.DEMO_PASSWORD);
		assertEquals(app.getString(R.string.error1), toast());

		assertFalse(signIn.isFinishing());
		// A null token shows that neither refused attempt left a session behind.
		assertEquals(null, SharedPreferencesManager.getStringValue(app, "token"));
	}

	@Test
	public void helpOpensForgotPasswordWhichSendsTheMail() throws Exception {
		Activity signIn = signIn();
		// The help button makes the panel visible. The list inside is the panel's first child, and
		// its first item leads to forgot-password.
		signIn.findViewById(R.id.btn_menu_help).performClick();
		FrameLayout help = signIn.findViewById(R.id.help_fragment_container);
		assertEquals(View.VISIBLE, help.getVisibility());

		((ListView) help.getChildAt(0)).performItemClick(null, 0, 0);
		Intent next = next(signIn);
		assertEquals(ForgotPasswordActivity_.class.getName(), next.getComponent().getClassName());
		Activity forgot = open(next);
		EditText email = forgot.findViewById(R.id.et_email);

		// An email the backend does not know yields error2 and keeps the screen open for another
		// try.
		email.setText("nobody@senseye.test");
		forgot.findViewById(R.id.btn_send_mail).performClick();
		assertEquals(app.getString(R.string.error2), toast());
		assertFalse(forgot.isFinishing());

		ShadowToast.reset();
		// With the demo email the mail is sent, a confirmation toast is shown and the screen
		// finishes.
		email.setText(StandIns.DEMO_EMAIL);
		forgot.findViewById(R.id.btn_send_mail).performClick();
		assertEquals(app.getString(R.string.reminder_password_send_email), toast());
		assertTrue(forgot.isFinishing());
	}
}
