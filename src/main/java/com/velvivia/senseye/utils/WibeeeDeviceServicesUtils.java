/*
 * Creates Retrofit clients for the device service interface, using the timeout held by the
 * application object. Both public factories share one builder. It adds full body logging, applies
 * the same connect, read and write timeout in seconds, and delivers callbacks on the main-thread
 * executor. The XML variant parses responses with Simple XML. The string variant adds no converter
 * factory and so relies on Retrofit's built-in converters.
 */
package com.velvivia.senseye.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import com.velvivia.senseye.WiBeeeApplication;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class WibeeeDeviceServicesUtils {
	
	private static final String TAG = "WibeeeDevServicesUtils";
	
	public static WibeeDeviceServices initStringDeviceRealTimeServices(Context appContext, String baseUrl) {
		// The application context must be the app's WiBeeeApplication, or the cast throws
		// ClassCastException.
		int timeout = ((WiBeeeApplication) appContext.getApplicationContext()).timeout;
		return initDeviceRealTimeServicesWithUrl(appContext, baseUrl, null, timeout);
	}
	
	public static WibeeDeviceServices initXMLDeviceRealTimeServices(Context appContext, String baseUrl) {
		int timeout = ((WiBeeeApplication) appContext.getApplicationContext()).timeout;
		return initDeviceRealTimeServicesWithUrl(appContext, baseUrl, SimpleXmlConverterFactory.create(), timeout);
	}

	private static WibeeDeviceServices initDeviceRealTimeServicesWithUrl(Context appContext, String url, Converter.Factory converterFactory, int timeout) {  
	    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
	    // BODY level logs headers and full bodies of every request and response.
	    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
	    OkHttpClient okClient = new OkHttpClient.Builder()
	            .addInterceptor(logging)
	            .connectTimeout(timeout, TimeUnit.SECONDS)
	            .readTimeout(timeout, TimeUnit.SECONDS)
	            .writeTimeout(timeout, TimeUnit.SECONDS)
	            .build();

        // A url with a path must end in a slash, or baseUrl throws IllegalArgumentException.
        Retrofit.Builder retBuilder = new Retrofit.Builder()
                .baseUrl(url)
                .callbackExecutor(ApplicationUtils.MAIN_THREAD_EXECUTOR)
                .client(okClient);

		if (converterFactory != null)
              retBuilder.addConverterFactory(converterFactory);

		Retrofit retrofit = retBuilder.build();	    
	    return retrofit.create(WibeeDeviceServices.class);
	}
 
	
	
	
}
