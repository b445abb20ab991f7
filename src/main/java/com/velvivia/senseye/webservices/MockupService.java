/*
 * Declares a form-encoded login POST that sends username and password fields and parses the reply
 * into a Session.
 */
package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.Session;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MockupService {
	@FormUrlEncoded
	@POST ("/api-version/mockup/url")
	Call<Session> login (@Field ("username") String username, @Field ("password") String password);
}
