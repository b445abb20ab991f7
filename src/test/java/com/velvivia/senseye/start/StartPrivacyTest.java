/*
 * Runs the start path from SplashActivity for a user who exists on the backend without privacy
 * accepted. privacyAtStart creates that user through UserServices, stores the credentials as the
 * app stores a signed-in user, starts the splash screen and opens the privacy screen it starts;
 * both tests begin there. Robolectric does not launch started screens, so each one is caught with
 * StartPath.next and built with StartPath.open, while toasts are awaited with StartPath.toast.
 */
package com.velvivia.senseye.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.DisplayWebActivity_;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.PrivacyActivity_;
import com.velvivia.senseye.view.activities.SplashActivity_;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.velvivia.senseye.start.StartPath.next;
import static com.velvivia.senseye.start.StartPath.open;
import static com.velvivia.senseye.start.StartPath.toast;
import static org.junit.Assert.assertEquals;

/**
 * A stored user who has not accepted privacy is taken to the privacy screen and, accepting it, to
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPrivacyTest {

	/**
	 * Used both to create the backend user and as the stored user, so the splash screen's sign-in
	 * meets that account.
	 */
	private static final String EMAIL = "private@senseye.test";

	private Context app;

	@Before
	public void setUp() throws Exception {
		// startStandIns also rebuilds the app's services, since the application was started before
		// them.
		StartPath.startStandIns();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	private Activity privacyAtStart() throws Exception {
		// a user created without privacy accepted, stored as the app stores a signed-in user
		LocalCacheUtils.getAPIKey(app);
		ServiceLocator.getInstance().getService(UserServices.class).newUser(SharedPreferencesManager.getStringValue(app, "api_token"),
				ApplicationUtils.getBackendWebservicesVersion(app), EMAIL, StandIns.hash("secret"), "false", "0").execute();
		SharedPreferencesManager.setStringValue(app, "user", EMAIL);
		// Stored in the same StandIns.hash form that was sent to newUser.
		SharedPreferencesManager.setStringValue(app, "password", StandIns.hash("secret"));
		Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
		Intent next = next(splash);
		// Any other first screen fails here, before either test acts on it.
		assertEquals(PrivacyActivity_.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	@Test
	public void acceptingPrivacySendsItAndOpensTheMainScreen() throws Exception {
		Activity privacy = privacyAtStart();

		privacy.findViewById(R.id.btn_next_privacy).performClick();
		// Next without the checkbox only shows the error toast and leaves the screen in place.
		assertEquals(app.getString(R.string.error_register_privacy_policy), toast());

		((CheckBox) privacy.findViewById(R.id.checkBox)).setChecked(true);
		privacy.findViewById(R.id.btn_next_privacy).performClick();
		// With the box checked, next must start MainActivity_.
		assertEquals(MainActivity_.class.getName(), next(privacy).getComponent().getClassName());

		// the backend keeps the acceptance: the next start goes straight to the main screen
		Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
		assertEquals(MainActivity_.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void legalLinkOpensTheTermsPage() throws Exception {
		Activity privacy = privacyAtStart();
		TextView text = privacy.findViewById(R.id.text_update);

		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);

		Intent web = next(privacy);
		assertEquals(DisplayWebActivity_.class.getName(), web.getComponent().getClassName());
		// The page goes in the url extra and must match the legal_info_url_circutor resource.
		assertEquals(app.getString(R.string.legal_info_url_circutor), web.getStringExtra("url"));
	}
}
