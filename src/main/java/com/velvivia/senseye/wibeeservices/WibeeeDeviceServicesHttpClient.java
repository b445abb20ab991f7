/*
 * An OkHttp client whose constructor adds two interceptors. The first logs traffic, and the second
 * binds the whole app process to a Wi-Fi network around each request. Binding uses
 * bindProcessToNetwork on API 23 and later and setProcessDefaultNetwork on API 21 and 22, and does
 * nothing below API 21. Since the binding is process-wide, other connections made by the app
 * during a request also go through that network. If adding the interceptors throws, the exception
 * is only logged.
 */
package com.velvivia.senseye.wibeeservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Device http client of wibeee.<br>
 */

public class WibeeeDeviceServicesHttpClient extends OkHttpClient {

    private static final String TAG = "DeviceHttpClient";

    public WibeeeDeviceServicesHttpClient(final Context context) {
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs request and response lines, headers and full bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            interceptors().add(logging);
            interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The finally block clears the binding even when proceed throws, so a failed
                    // request does not leave the process tied to Wi-Fi.
                    try {
                        boundRequestToWifi(context);

                        return chain.proceed(chain.request());
                    } finally {
                        unBoundRequestToWifi(context);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error while initializing http client", e);
        }
    }

    /**
     * Picks the first network in getAllNetworks order whose NetworkInfo type is TYPE_WIFI. If
     * there is none, nothing is bound and the request uses the default route.
     */
    private void boundRequestToWifi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            Network[] networks = connectivityManager.getAllNetworks();

            if (networks != null && networks.length > 0) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            connectivityManager.bindProcessToNetwork(network); // BINDING
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 23) {
                            ConnectivityManager.setProcessDefaultNetwork(network); // BINDING
                        }
                        // Stops after binding once, so the first Wi-Fi network found wins.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Passing null to either binding call clears the process binding.
     */
    private void unBoundRequestToWifi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= 23) {
                connectivityManager.bindProcessToNetwork(null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 23) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }
}
