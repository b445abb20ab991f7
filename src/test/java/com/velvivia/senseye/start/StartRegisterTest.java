/*
 * Drives registration from the onboarding screen and checks where each attempt leads. A valid form
 * opens the main screen as a fresh task and stores the token and user, and a later splash then
 * goes straight to the main screen with the same token. A mismatched repeat, an unchecked
 * acceptance box or an email already in use each show their own toast and open nothing. The terms
 * link opens the web screen on the legal URL. register() and enter() are the shared steps that
 * every test chains.
 */
package com.velvivia.senseye.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.DisplayWebActivity_;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.OnboardingActivity_;
import com.velvivia.senseye.view.activities.RegisterActivity_;
import com.velvivia.senseye.view.activities.SplashActivity_;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Registration from onboarding: the new user is created, signed in and taken to the main screen,
 * and the next start signs it in by itself; the form's rules and its legal link. The API session
 * is open, as the splash leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRegisterTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		StartPath.startStandIns();
		app = RuntimeEnvironment.getApplication();
		// Called before any screen is built so each test starts with an open API session, as the
		// class comment describes. Its return value is not kept.
		LocalCacheUtils.getAPIKey(app);
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * Taps onboarding's register button and asserts that the started screen is RegisterActivity_
	 * before opening it. Every test therefore reaches the form the way a user does.
	 */
	private Activity register() throws Exception {
		Activity onboarding = Robolectric.buildActivity(OnboardingActivity_.class).setup().get();
		onboarding.findViewById(R.id.btn_register).performClick();
		Intent next = next(onboarding);
		assertEquals(RegisterActivity_.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	/**
	 * Sets all four inputs and then submits. Because every field is written on each call, one
	 * screen can be reused for several attempts without values left over from the previous one.
	 */
	private static void enter(Activity register, String email, String password, String repeat, boolean accept) {
		((EditText) register.findViewById(R.id.et_email)).setText(email);
		((EditText) register.findViewById(R.id.et_password)).setText(password);
		((EditText) register.findViewById(R.id.et_repeat_password)).setText(repeat);
		((CheckBox) register.findViewById(R.id.ck_accept)).setChecked(accept);
		register.findViewById(R.id.btn_register).performClick();
	}

	@Test
	public void newUserReachesTheMainScreenAndIsSignedInOnTheNextStart() throws Exception {
		Activity register = register();

		enter(register, "new@senseye.test", "secret", "secret", true);

		Intent main = next(register);
		assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
		// The flags must match exactly: the main screen opens as a new task with the old one
		// cleared, so going back does not return to registration.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		// The token is read here so that the later splash can be checked against it. The next
		// start must keep this token, not replace it.
		String token = SharedPreferencesManager.getStringValue(app, "token");
		assertEquals("new@senseye.test", SharedPreferencesManager.getStringValue(app, "user"));

		// the next start of the app

		Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
		assertEquals(MainActivity_.class.getName(), next(splash).getComponent().getClassName());
		assertEquals(token, SharedPreferencesManager.getStringValue(app, "token"));
		assertNotNull(token);
	}

	@Test
	public void formRulesAndTakenEmailShowTheAppsMessages() throws Exception {
		Activity register = register();

		enter(register, "new@senseye.test", "secret", "other", true);
		assertEquals(app.getString(R.string.error_register_password_not_equal), toast());
		// Toasts are reset between attempts so that each toast() read belongs to the latest
		// attempt only.
		ShadowToast.reset();
		enter(register, "new@senseye.test", "secret", "secret", false);
		assertEquals(app.getString(R.string.error_register_privacy_policy), toast());
		ShadowToast.reset();
		// The demo email already exists on the backend, so a form that passes the local rules is
		// refused there and error3 is shown.
		enter(register, StandIns.DEMO_EMAIL, "secret", "secret", true);
		assertEquals(app.getString(R.string.error3), toast());

		// None of the three refused attempts may have started another screen, so next with 200
		// must return null.
		assertNull(next(register, 200));
	}

	@Test
	public void legalLinkOpensTheTermsPage() throws Exception {
		Activity register = register();
		TextView terms = register.findViewById(R.id.terms_and_conditions);

		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);

		Intent web = next(register);
		assertEquals(DisplayWebActivity_.class.getName(), web.getComponent().getClassName());
		// The web screen receives its address in the "url" extra, and that value must equal the
		// legal-info string resource.
		assertEquals(app.getString(R.string.legal_info_url_velvivia), web.getStringExtra("url"));
	}
}
