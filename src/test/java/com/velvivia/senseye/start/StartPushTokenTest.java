/*
 * Checks that a push token given to the instance-ID service while a user is signed in gets to the
 * backend. Setup starts the StandIns and signs in the demo user before the test, and teardown
 * stops them again.
 */
package com.velvivia.senseye.start;

import com.velvivia.senseye.MyFirebaseInstanceIDService;
import com.velvivia.senseye.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

import static com.velvivia.senseye.start.StartPath.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * The push service: a signed-in user's new token reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPushTokenTest {

	@Before
	public void setUp() throws Exception {
		StartPath.startStandIns();
		StandIns.signInDemoUser(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void newPushTokenOfASignedInUserReachesTheBackend() throws Exception {
		// Robolectric builds and creates the service outside any system start, so onNewToken is
		// called on it directly with a fixed token.
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("fcm-token-1");

		// The check goes through waitFor because the upload need not be done when onNewToken
		// returns. The test fails if the demo email never holds the token.
		assertTrue(waitFor(() -> BackendServer.mobileTokens(StandIns.DEMO_EMAIL).contains("fcm-token-1")));
	}
}
