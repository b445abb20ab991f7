/*
 * Retrofit declarations of the device endpoints under /WSWibeee/{wsversion}/{apikey}/device. They
 * list, create, update and delete devices, switch fast mode and power, manage per-device alarms,
 * and read or replace thresholds. Most writes are form-encoded, with numbers and booleans sent as
 * their string forms, and only the thresholds edit sends a raw JSON body. Every call takes the
 * service version and API key as path values.
 */
package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.AlarmsTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.DeviceThresholdsTO;
import com.velvivia.senseye.models.DevicesTO;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DeviceServices {
	@GET ("/WSWibeee/{wsversion}/{apikey}/device")
	Call<DevicesTO> getDevices (@Path ("apikey") String apikey, @Path("wsversion") String version);

	/**
	 * Same request as getDevices; blocking or not is decided by execute or enqueue on the Call.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/device")
	Call<DevicesTO> getDevicesSync (@Path ("apikey") String apikey, @Path("wsversion") String version);

	/**
	 * Registers a device by mac, type and location; dashboardsID goes as one id[] field per
	 * element, and the reply is parsed as a DashboardDetailTO.
	 */
	@FormUrlEncoded
	@POST ("/WSWibeee/{wsversion}/{apikey}/device")
	Call<DashboardDetailTO> postNewDevice (@Path ("apikey") String apikey,
										   @Path("wsversion") String version,
										   @Field("mac") String mac,
										   @Field("name") String name,
										   @Field("type") int type,
										   @Field("locationDescription") String locationDescription,
										   @Field("timezone") String timezone,
										   @Field("latitude") double latitud,
										   @Field("longitude") double longitud,
										   @Field("id[]") String[] dashboardsID,
										   @Field("surface") String surface);

	@GET ("/WSWibeee/{wsversion}/{apikey}/device/{id}")
	Call<DeviceDetailsTO> getDeviceDetails (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String deviceId);

	/**
	 * Sends the full editable set in one PUT; Retrofit leaves a field out of the form when its
	 * value is null, while the doubles and the boolean are always sent.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/device/{deviceId}")
	Call<DefaultReponseTO> updateDevice (@Path ("apikey") String apikey,
										 @Path("wsversion") String version,
										 @Path ("deviceId") String deviceId,
										 @Field("name") String name,
										 @Field("locationDescription") String locationDescription,
										 @Field("timezone") String timezone,
										 @Field("latitude") double latitud,
										 @Field("longitude") double longitud,
										 @Field("pricekWh") String pricekWh,
										 @Field("tax") String tax,
										 @Field("otherTax") String otherTax,
										 @Field("otherCosts") String otherCosts,
										 @Field("costPowerDay") String costPowerDay,
										 @Field("billingDay") String billingDay,
										 @Field("contractedPower") String contractedPower,
										 @Field("target") String target,
										 @Field("isWifiConfigured") boolean isWifiConfigured,
										 @Field("id[]") String[] dashboardsID,
										 @Field("surface") String surface);

	/**
	 * Plain DELETE with no body, unlike the dashboard delete.
	 */
	@DELETE ("/WSWibeee/{wsversion}/{apikey}/device/{deviceId}")
	Call<DefaultReponseTO> deleteDevice (@Path ("apikey") String apikey,
										 @Path("wsversion") String version,
										 @Path ("deviceId") String deviceId);

	/**
	 * fastMode and power both PUT a single action field, to the fastmode and switch sub-paths.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/device/{deviceId}/fastmode")
	Call<DefaultReponseTO> fastMode (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("deviceId") String deviceId,
									 @Field("action") String action);

	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/device/{deviceId}/switch")
	Call<DefaultReponseTO> power (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("deviceId") String deviceId,
								  @Field("action") String action);

	@GET ("/WSWibeee/{wsversion}/{apikey}/device/{id}/alarms")
	Call<AlarmsTO> getDeviceAlarms (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String deviceId);

	/**
	 * Each weekday is a separate string field under the names mon, tue, we, thu, fri, sat and sun,
	 * sent alongside startTime, stopTime and repeat.
	 */
	@FormUrlEncoded
	@POST ("/WSWibeee/{wsversion}/{apikey}/device/{id}/alarms")
	Call<DefaultReponseTO> postNewAlarm (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String deviceId,
										 @Field("startTime") String startTime, @Field("stopTime") String stopTime, @Field("repeat") String repeat,
										 @Field("mon") String mon, @Field("tue") String tue, @Field("we") String we, @Field("thu") String thu,
										 @Field("fri") String fri, @Field("sat") String sat, @Field("sun") String sun);

	/**
	 * Takes the same fields as postNewAlarm but PUTs them to the alarm's own idAlarm path.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/device/{deviceId}/alarms/{idAlarm}")
	Call<DefaultReponseTO> updateAlarm (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("deviceId") String deviceId,
										@Path ("idAlarm") String idAlarm, @Field("startTime") String startTime, @Field("stopTime") String stopTime,
										@Field("repeat") String repeat, @Field("mon") String mon, @Field("tue") String tue, @Field("we") String we,
										@Field("thu") String thu, @Field("fri") String fri, @Field("sat") String sat, @Field("sun") String sun);

	/**
	 * Sends only the status field, leaving the schedule fields out of the request.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/device/{deviceId}/alarms/{idAlarm}/status")
	Call<DefaultReponseTO> updateAlarmStatus (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("deviceId") String deviceId,
											  @Path ("idAlarm") String idAlarm, @Field("status") String status);

	@HTTP(path = "/WSWibeee/{wsversion}/{apikey}/device/{id}/alarms/{idAlarm}", method = "DELETE")
	Call<DefaultReponseTO> deleteAlarm (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String deviceId,
										@Path ("idAlarm") String idAlarm);

	@GET ("/WSWibeee/{wsversion}/{apikey}/device/{id}/thresholds")
	Call<DeviceThresholdsTO> getDeviceThresholds (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String deviceId);

	/**
	 * The header marks the request as JSON; the caller builds the RequestBody holding the
	 * threshold JSON, and the reply is parsed as a DeviceThresholdsTO.
	 */
	@Headers({ "Content-Type: application/json"})
	@POST ("/WSWibeee/{wsversion}/{apikey}/device/{id}/thresholds/json")
	Call<DeviceThresholdsTO> editThresholds (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String deviceId,
											 @Body RequestBody body);
}
