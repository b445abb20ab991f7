/*
 * Retrofit declarations of the dashboard endpoints, each under /WSWibeee/{wsversion}/{apikey}, so
 * every call takes the web service version and the API key as path values. Form-encoded calls send
 * their arguments as fields, and id arrays go as repeated id[] fields, one per element in array
 * order. Each method returns a Call that the caller runs with execute or enqueue.
 */
package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.DashBoardMeasureDataTO;
import com.velvivia.senseye.models.DashBoardSingleMeasureTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DashboardSettingsTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.MeasuresChartTO;
import com.velvivia.senseye.models.NotificationsTO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DashboardServices {
	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards")
	Call<DashboardsTO> getDashboards (@Path ("apikey") String apikey, @Path("wsversion") String version);

	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}")
	Call<DashboardDetailTO> getDashboardDetails (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String dashId);

	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/notification")
	Call<NotificationsTO> getDashNotifications (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String dashId);

	/**
	 * Posts a new dashboard's fields and linked device ids; the reply is parsed as a DashboardsTO.
	 */
	@FormUrlEncoded
	@POST ("/WSWibeee/{wsversion}/{apikey}/dashboards")
	Call<DashboardsTO> newDashboard (@Path ("apikey") String apikey,
									 @Path("wsversion") String version,
									 @Field("name") String name,
									 @Field("description") String description,
									 @Field("target") String target,
									 @Field("billingDay") String billingDay,
									 @Field("timezone") String timezone,
									 @Field("id[]") String[] devices_ids);

	/**
	 * Same fields as newDashboard, sent by PUT to one dashboard's path and answered with a
	 * DefaultReponseTO.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}")
	Call<DefaultReponseTO> updateDashboard (@Path ("apikey") String apikey,
											@Path("wsversion") String version,
											@Path ("id") String dashId,
											@Field("name") String name,
											@Field("description") String description,
											@Field("target") String target,
											@Field("billingDay") String billingDay,
											@Field("timezone") String timezone,
											@Field("id[]") String[] devices_ids);

	@FormUrlEncoded
	@HTTP(method = "DELETE", path = "/WSWibeee/{wsversion}/{apikey}/dashboards/{id}", hasBody = true)
	Call<DefaultReponseTO> deleteDashboard (@Path ("apikey") String apikey,
											@Path("wsversion") String version,
											@Path ("id") String dashId,
											@Field("alsoDevices") boolean alsoDevices);

	/**
	 * Sets the active flag and value of one notification, addressed by both the dashboard id and
	 * the notification id_not.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/notification/{id_not}")
	Call<DefaultReponseTO> updateDashNotification (@Path ("apikey") String apikey,
													@Path("wsversion") String version,
													@Path ("id") String dashId,
													@Path ("id_not") String id_not,
													@Field("active") String active,
													@Field("value") String value);

	/**
	 * Queries a chart over a time window; Retrofit drops any query parameter whose value is null,
	 * while measure_type, an int, is always sent.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/measuresnulls/granularity/chart")
	Call<MeasuresChartTO> getMeasures (@Path ("apikey") String apikey,
									   @Path("wsversion") String version,
									   @Path ("id") String dashId,
									   @Query ("datetime_ini") String datetime_ini,
									   @Query ("datetime_fin") String datetime_fin,
									   @Query ("measure_type") int measure_type,
									   @Query ("granularity") String granularity);

	/**
	 * Declares the same path and parameters as getMeasures, so both build identical requests.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/measuresnulls/granularity/chart")
	Call<MeasuresChartTO> getMeasuresBilling (@Path ("apikey") String apikey,
									   @Path("wsversion") String version,
									   @Path ("id") String dashId,
									   @Query ("datetime_ini") String datetime_ini,
									   @Query ("datetime_fin") String datetime_fin,
									   @Query ("measure_type") int measure_type,
									   @Query ("granularity") String granularity);

	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/measures/data")
	Call<DashBoardMeasureDataTO> getDashboardMeasureData (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String dashId);

	/**
	 * Reads the latest values for one measure type, sent here as a string query rather than the
	 * int used by the chart calls.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/measures/data/lastSecond")
	Call<DashBoardSingleMeasureTO> getDashboardSingleMeasureData (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String dashId,
																  @Query ("measure_type") String measure_type);

	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/settings")
	Call<DashboardSettingsTO> getDashboardSettings (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String dashId);

	/**
	 * Same request as getDashboardSettings; whether it blocks depends only on the caller using
	 * execute or enqueue on the returned Call.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/settings")
	Call<DashboardSettingsTO> getDashboardSettingsSync (@Path ("apikey") String apikey, @Path("wsversion") String version, @Path ("id") String dashId);

	/**
	 * PUTs to the dashboard collection path with only the id list, each id sent as its own id[]
	 * field in array order.
	 */
	@FormUrlEncoded
	@PUT("/WSWibeee/{wsversion}/{apikey}/dashboards")
	Call<DefaultReponseTO> changeDashboardOrder(@Path ("apikey") String apikey, @Path("wsversion") String version, @Field ("id[]") String[] ids);

}
