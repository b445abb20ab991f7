package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.PasswordTypesTO;
import com.velvivia.senseye.models.TimezonesTO;
import com.velvivia.senseye.models.WifiSecurityTypesTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API session, app version check, lookup tables and the port test. The lookup calls send the
 * timestamp of the cached table, so the server can tell whether it changed.
 */
public interface WibeeMasterServices {
	@GET ("/WSWibeee/{wsversion}/apiLogin/{apikey}")
	Call<APILoginTO> getAPILoginWithKey (@Path ("apikey") String apikey, @Path("wsversion") String version);

	/**
	 * The answer's result code is "0" when the version is current, "30" when an update is
	 * available and "31" when it is mandatory.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/version/{platform}/{appVersion}")
	Call<DefaultReponseTO> getUpdateVersion (@Path ("apikey") String apikey, @Path("wsversion") String version,
											 @Path("platform") String platform, @Path("appVersion") String appVersion);

	@GET ("/WSWibeee/{wsversion}/{apikey}/masterdata/wifiSecurityTypes")
	Call<WifiSecurityTypesTO> getWifiSecurityTypes (@Path ("apikey") String apikey, @Path("wsversion") String version,
													@Query("timestamp") Long timestamp);

	@GET ("/WSWibeee/{wsversion}/{apikey}/masterdata/passwordTypes")
	Call<PasswordTypesTO> getPasswordTypes (@Path ("apikey") String apikey, @Path("wsversion") String version,
											@Query("timestamp") Long timestamp);

	@GET ("/WSWibeee/{wsversion}/{apikey}/masterdata/deviceTypes")
	Call<DeviceTypesTO> getDevicesType (@Path ("apikey") String apikey, @Path("wsversion") String version,
										@Query("timestamp") Long timestamp);

	@GET ("/WSWibeee/{wsversion}/{apikey}/masterdata/timezones")
	Call<TimezonesTO> getTimezones (@Path ("apikey") String apikey, @Path("wsversion") String version,
									@Query("timestamp") Long timestamp);

	@GET ("/WSWibeee/{wsversion}/{apikey}/testPorts")
	Call<DefaultReponseTO> testPorts (@Path ("apikey") String apikey, @Path("wsversion") String version);
}
