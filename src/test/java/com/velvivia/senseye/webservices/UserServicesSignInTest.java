package com.velvivia.senseye.webservices;

import android.content.Context;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in through the app's own ServiceLocator and UserServices against the backend stand-in,
 * which the setting senseye.backend.url points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServicesSignInTest {

	private Context context;
	private String wsVersion;
	private String genToken;

	@BeforeClass
	public static void startBackend() throws Exception {
		StandIns.start();
	}

	@AfterClass
	public static void stopBackend() {
		StandIns.stop();
	}

	@Before
	public void openApiSession() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ServiceLocator.init(context);
		wsVersion = ApplicationUtils.getBackendWebservicesVersion(context);
		genToken = ServiceLocator.getInstance().getService(WibeeMasterServices.class)
				.getAPILoginWithKey(context.getString(R.string.wibeee_api_key), wsVersion).execute().body()
				.getApiLogin().getGen_token();
	}

	private UserTO login(String password) throws Exception {
		String hash = EncryptionUtils.getStringMessageDigest(
				EncryptionUtils.getStringMessageDigest(password, EncryptionUtils.MD5), EncryptionUtils.SHA1);
		return ServiceLocator.getInstance().getService(UserServices.class)
				.login(genToken, wsVersion, "demo@senseye.test", hash, "2", "1.2.0").execute().body();
	}

	private DashboardsTO dashboards() throws Exception {
		return ServiceLocator.getInstance().getService(DashboardServices.class)
				.getDashboards(genToken, wsVersion).execute().body();
	}

	@Test
	public void demoUserSignsInAndSeesItsDashboards() throws Exception {
		UserTO user = login("demo1234");
		assertEquals("0", user.getMeta().getResultCode());
		assertEquals("1", user.getUser().getPermissions());
		assertEquals("true", user.getUser().getPrivacy());

		DashboardsTO dashboards = dashboards();
		assertEquals("0", dashboards.getMeta().getResultCode());
		List<String> names = new ArrayList<>();
		for (Dashboard dashboard : dashboards.getDashboards()) {
			names.add(dashboard.getName());
		}
		assertTrue(names.toString(), names.contains("Home") && names.contains("Main panel"));
	}

	@Test
	public void wrongPasswordIsRefusedAndOpensNoDashboards() throws Exception {
		String code = login("not-the-password").getMeta().getResultCode();
		assertEquals("1", code);
		assertEquals(context.getString(R.string.error1), ApplicationUtils.getErrorMessageByCode(context, code));
		assertEquals("5", dashboards().getMeta().getResultCode());
	}
}
