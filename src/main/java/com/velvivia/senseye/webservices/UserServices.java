/*
 * Declares the user account calls as a Retrofit interface whose implementation comes from
 * ServiceLocator.getService. Each method returns a Call that sends nothing until execute or
 * enqueue is invoked. Most paths carry {wsversion} and {apikey}, but getUserv2 uses a fixed v2
 * path with no key. Per Retrofit, a null @Field value is left out of the form body, while a null
 * @Path value throws when the call is built.
 */
package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.NewPasswordTO;
import com.velvivia.senseye.models.NewUserTO;
import com.velvivia.senseye.models.NotificationsTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.UsersTO;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * User endpoints. Passwords go as the app's SHA1(MD5) hex hashes; the user token travels as a form
 * field or a path segment, the API key and the backend version as path segments.
 */
public interface UserServices {
	@FormUrlEncoded
	@POST ("/WSWibeee/{wsversion}/{apikey}/user/login")
	Call<UserTO> login (@Path ("apikey") String apikey, @Path("wsversion") String version,
						@Field("email") String email, @Field("password") String password,
						@Field("platform") String platform, @Field("appVersion") String appVersion);

	/**
	 * Migration of a user of the previous app version, by its token alone.
	 */
	@GET ("/WSWibeee/v2/user/{token}")
	Call<UserTO> getUserv2 (@Path ("token") String token);

	/**
	 * Privacy and permissions are sent as strings, so the caller formats them.
	 */
	@FormUrlEncoded
	@POST ("/WSWibeee/{wsversion}/{apikey}/user")
	Call<NewUserTO> newUser (@Path ("apikey") String apikey, @Path("wsversion") String version,
							 @Field("email") String email, @Field("password") String password,
							 @Field("privacy") String privacy, @Field("permissions") String permissions);

	/**
	 * Requires only the e-mail address, with no user token.
	 */
	@FormUrlEncoded
	@POST ("/WSWibeee/{wsversion}/{apikey}/user/password/new")
	Call<NewPasswordTO> newPassword (@Path ("apikey") String apikey, @Path("wsversion") String version,
									 @Field("email") String email);

	/**
	 * The user token is sent as a form field here, not as a path segment.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/user/privacy")
	Call<DefaultReponseTO> updatePrivacy (@Path ("apikey") String apikey, @Path("wsversion") String version,
										  @Field("privacy") String privacy, @Field("token") String token);

	/**
	 * Uses the same path as deleteUser and differs from it only in the HTTP method.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/user/{token}")
	Call<UserTO> getUserWithToken (@Path ("apikey") String apikey, @Path("wsversion") String version,
								   @Path("token") String token);

	@GET ("/WSWibeee/{wsversion}/{apikey}/user/{token}/notification")
	Call<NotificationsTO> getUserNotification (@Path ("apikey") String apikey, @Path("wsversion") String version,
											   @Path("token") String token);

	/**
	 * Notification history; a null target leaves the query parameter out.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/user/{token}/notification/historic")
	Call<NotificationsTO> getUserNotificationHist (@Path ("apikey") String apikey, @Path("wsversion") String version,
												   @Path("token") String token, @Query("target") String target);

	/**
	 * The user token and the notification id identify the notification in the path, and only the
	 * new status goes in the form body.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/user/{token}/notification/{id}")
	Call<DefaultReponseTO> setNotificationStatus (@Path ("apikey") String apikey, @Path("wsversion") String version,
												  @Path("token") String token, @Path("id") String notificationId,
												  @Field("status") String status);

	/**
	 * The old password, the new password and the token all travel in the form body.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/user/password")
	Call<DefaultReponseTO> changePassword (@Path ("apikey") String apikey, @Path("wsversion") String version,
										   @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword,
										   @Field("token") String token);

	/**
	 * All thirteen fields are form fields, including the token. Any field passed as null is not
	 * sent at all.
	 */
	@FormUrlEncoded
	@PUT ("/WSWibeee/{wsversion}/{apikey}/user")
	Call<UserTO> updateUser (@Path ("apikey") String apikey, @Path("wsversion") String version,
							 @Field("firstName") String firstName, @Field("lastName") String lastName,
							 @Field("phone") String phone, @Field("company") String company,
							 @Field("website") String website, @Field("address") String address,
							 @Field("zipcode") String zipcode, @Field("city") String city,
							 @Field("state") String state, @Field("country") String country,
							 @Field("currency") String currency, @Field("permissions") String permissions,
							 @Field("token") String token);

	/**
	 * Takes no user token, so only the API key and the version go with the request.
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/user/descendants")
	Call<UsersTO> getDescendantUsers (@Path ("apikey") String apikey, @Path("wsversion") String version);

	/**
	 * Sends a DELETE to the path that getUserWithToken reads with a GET.
	 */
	@DELETE ("/WSWibeee/{wsversion}/{apikey}/user/{token}")
	Call<DefaultReponseTO> deleteUser (@Path ("apikey") String apikey, @Path("wsversion") String version,
									   @Path("token") String token);

	/**
	 * Pairs the mobileToken and its platform with the user identified by token.
	 */
	@FormUrlEncoded
	@POST ("/WSWibeee/{wsversion}/{apikey}/user/mobileToken")
	Call<DefaultReponseTO> mobileTokenNew (@Path ("apikey") String apikey, @Path("wsversion") String version,
										   @Field("token") String token, @Field("mobileToken") String mobileToken,
										   @Field("platform") String platform);
}
