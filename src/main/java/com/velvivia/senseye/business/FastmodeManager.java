/*
 * Turns a device's fast mode on or off by sending "1" or "0" to the backend's fastMode web service
 * for the dashboard's device. enable and disable accept only non-null dashboards whose type maps
 * to one of the two DeviceType values checked in isValidFastmodeDashboard, then share setEnabled.
 * That method reads the backend version and the cached login token and queues the call
 * asynchronously. The result is only logged.
 */
package com.velvivia.senseye.business;

import android.content.Context;
import android.util.Log;

import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FastmodeManager {

  private static final String TAG = "FastmodeManager";

  private Context context;

  public FastmodeManager(Context context) {
    // Keeps the application context rather than the one passed in, so the manager does not hold on
    // to a short-lived Activity.
    this.context = context.getApplicationContext();
  }

  public void enable(Dashboard dashboard) {
    if(isValidFastmodeDashboard(dashboard)) {
      // The service takes the flag as the string "1" to turn fast mode on and "0" to turn it off.
      setEnabled(dashboard, "1");
    }
  }

  public void disable(Dashboard dashboard) {
    if(isValidFastmodeDashboard(dashboard)) {
      setEnabled(dashboard, "0");
    }
  }

  private void setEnabled(Dashboard dashboard, String value) {
    if(isValidFastmodeDashboard(dashboard)) {
      Log.d(TAG, "setEnabled: fastMode. Name:" + dashboard.getName()  + " value: " + value);

      DeviceServices services = getDeviceServices();
      SharedPreferencesManager.getAuthToken(context);
      String version = ApplicationUtils.getBackendWebservicesVersion(context);

      // An APILoginTO must already be in the local cache, because its gen token authenticates the
      // request below.
      APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(context, APILoginTO.class);

      // enqueue returns at once and Retrofit runs the callbacks later, so callers get no result
      // and cannot wait for the change.
      services.fastMode(apiLoginTO.getApiLogin().getGen_token(), version,
              dashboard.getIdDevice(), value).enqueue(new Callback<DefaultReponseTO>() {
        @Override
        public void onResponse(Call<DefaultReponseTO> call,
                               Response<DefaultReponseTO> response) {
          // Retrofit calls onResponse for any HTTP reply, error status codes included, and the
          // response body is not inspected here.
          Log.d(TAG, "success: Fastmode change success");
        }

        @Override
        public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
          Log.e(TAG, "failure: Error while changing fastMode", t);
        }
      });
    }
  }

  private boolean isValidFastmodeDashboard(Dashboard dashboard) {
    // DeviceType.from runs on the dashboard's type, and only the two listed values pass; null
    // dashboards return false before any lookup.
    return dashboard != null && (DeviceType.from(dashboard.getType()) == DeviceType.WIBEEEPLUG ||
            DeviceType.from(dashboard.getType()) == DeviceType.WIBEEEWALL);
  }

  private DeviceServices getDeviceServices() {
    return ServiceLocator.getInstance().getService(DeviceServices.class);
  }

}
