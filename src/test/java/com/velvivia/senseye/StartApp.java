package com.velvivia.senseye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.SplashActivity_;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire's default includes leave it out). Starts the backend and
 * meter stand-ins, launches SplashActivity_, follows the start path to the first screen a user
 * sees, prints its visible texts and saves a screenshot of it to target/start-screen.png.
 *
 *     mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Options: -Dsenseye.start.user=EMAIL -Dsenseye.start.password=PASSWORD store a user as the app's
 * preferences (the splash signs it in by itself); -Dsenseye.backend.newestVersion=V sets the
 * newest app version the backend knows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIns.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// The application started before the stand-ins: point its services at them.
			ServiceLocator.init(app);
			String user = System.getProperty("senseye.start.user");
			if (user != null && !user.isEmpty()) {
				SharedPreferencesManager.setStringValue(app, "user", user);
				SharedPreferencesManager.setStringValue(app, "password",
						StandIns.hash(System.getProperty("senseye.start.password", "")));
			}
			Activity screen = Robolectric.buildActivity(SplashActivity_.class).setup().get();
			// The splash is passed through: follow what it starts, up to the first other screen.
			while (screen instanceof SplashActivity_) {
				Intent next = null;
				for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(screen).getNextStartedActivity();
				}
				if (next == null) {
					break;
				}
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			View root = screen.getWindow().getDecorView();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			StandIns.stop();
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
