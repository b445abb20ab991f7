/*
 * Holds one process-wide set of backend service proxies. init builds a single Retrofit on an
 * OkHttpClient with the configured timeouts, and getService creates each interface's proxy on
 * first request and reuses it afterwards. init must run before getInstance, which returns null
 * until then. Calling init again replaces the instance and its proxy cache, and that is how a new
 * backend URL takes effect.
 */
package com.velvivia.senseye.webservices;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the backend service interfaces once, on the backend URL, and hands them out. JSON goes
 * through Jackson; fields the models do not know are skipped.
 */
public class ServiceLocator {

	private static ServiceLocator instance;

	private final Retrofit retrofit;
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	private ServiceLocator(Context context) {
		ObjectMapper mapper = new ObjectMapper()
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
				.readTimeout(Constants.READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
				.build();
		// The base URL is read only here, when the instance is built. Callbacks of enqueued calls
		// run on MAIN_THREAD_EXECUTOR, not on OkHttp's threads.
		retrofit = new Retrofit.Builder()
				.baseUrl(ApplicationUtils.getBackendUrl(context))
				.client(client)
				.addConverterFactory(JacksonConverterFactory.create(mapper))
				.callbackExecutor(ApplicationUtils.MAIN_THREAD_EXECUTOR)
				.build();
	}

	public static void init(Context context) {
		// Keeps the application context, so the singleton does not hold on to the activity that
		// called init.
		instance = new ServiceLocator(context.getApplicationContext());
	}

	public static ServiceLocator getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that concurrent first requests for the same interface do not create and
	 * store two proxies.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getService(Class<T> clazz) {
		T service = (T) services.get(clazz);
		if (service == null) {
			service = retrofit.create(clazz);
			services.put(clazz, service);
		}
		return service;
	}
}
