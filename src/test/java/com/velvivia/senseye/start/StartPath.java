package com.velvivia.senseye.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Support for the start-path tests: stand-ins with the app's services pointed at them, waiting
 * for background work, following started screens.
 */
final class StartPath {

	private StartPath() {
	}

	/** Starts the stand-ins; the application started before them, so its services are rebuilt. */
	static void startStandIns() throws Exception {
		StandIns.start();
		ServiceLocator.init(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		return waitFor(condition, 10000);
	}

	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** The next screen the app starts, waiting for it; null when none comes. */
	static Intent next(Activity activity) throws InterruptedException {
		return next(activity, 10000);
	}

	static Intent next(Activity activity, long millis) throws InterruptedException {
		Intent[] next = new Intent[1];
		// permission requests (onboarding asks for some) are no screens of the app
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null, millis);
		return next[0] != null && next[0].getComponent() != null ? next[0] : null;
	}

	/** Opens the screen an intent names, as the system would. */
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the latest toast, after waiting for one. */
	static String toast() throws InterruptedException {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
