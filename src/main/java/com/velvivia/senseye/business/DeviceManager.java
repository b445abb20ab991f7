/*
 * Talks to one device at the address passed to the constructor for calibration, and to the backend
 * for switching power. Each calibration method builds a new device services client, sends one
 * request for each value that is not -1, and records each result in respOk through makeTrue and
 * makefalse; callers read the result with getRespOk. Monophase, triphase and factory reset send
 * asynchronously with callbacks, while the per-phase current and split core methods block on
 * execute and must run off the main thread. power goes through the backend service with the token
 * from the cached login, and only for plug and wall device types.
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
import com.velvivia.senseye.utils.NumberUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The {@code DeviceManager} class sends calibration and power commands to a device.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    private Context context;
    /**
     * 0 until a calibration answers, then 1 for HTTP 200 and -1 for anything else. Every answer
     * overwrites it, so it holds only the last one to arrive. Volatile: the calibration screen's
     * thread waits in a loop for the main thread's answer.
     */
    private volatile int respOk = 0;
    private String deviceURL;

    public DeviceManager(final Context context, String deviceURL) {
        this.deviceURL = deviceURL;

        // Keeps the application context instead of the one passed in, so a manager held beyond a
        // screen's lifetime does not keep that screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns 0 before any answer, otherwise the last recorded result. It is never reset to 0, so
     * a second calibration on the same manager shows the previous outcome until its own first
     * answer arrives.
     */
    public int getRespOk() {
        return respOk;
    }

    /**
     * Returns true as soon as the request is queued, before the device answers. Both callbacks are
     * empty, so neither the answer nor a failure changes respOk or the return value. It returns
     * false only when building or queuing the request throws RetrofitError.
     */
    public boolean restoreDeviceCalibrationFactorySettings() {
        Log.v(TAG, "requestFactorySettings. Url: " + deviceURL);
        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            deviceServices.calibrationFactoryReset().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
            return true;
        } catch (RetrofitError retrofitError) {
            Log.e(TAG, "Error while requesting calibration factory settings", retrofitError);
        }
        return false;
    }

    /**
     * Queues up to three independent requests, skipping any value that is -1, and returns before
     * any answer arrives. Answers can come in any order: if cable section gets 200, current gets
     * 500 and tension gets 200 last, respOk ends at 1 even though one step failed.
     */
    public void calibrateMonophase(double cableSectionValue, double currentL1Value, double tensionMonophaseValue) {
        Log.v(TAG, "calibrateMonophase. Url: " + deviceURL);
        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            if (cableSectionValue != -1) {
                // Cable section has its own formatter; current and tension values use
                // formatCalibrationNumber.
                deviceServices.calibrationCableSection(NumberUtils.formatCalibrationCableSection(cableSectionValue)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            makeTrue();
                        } else {
                            makefalse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure is recorded the same way as a non-200 answer.
                        makefalse();
                    }
                });
            }

            if (currentL1Value != -1) {
                deviceServices.calibrationCurrentL1(NumberUtils.formatCalibrationNumber(currentL1Value)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            makeTrue();
                        } else {
                            makefalse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        makefalse();
                    }
                });
            }

            if (tensionMonophaseValue != -1) {
                deviceServices.calibrationTensionMonophase(NumberUtils.formatCalibrationNumber(tensionMonophaseValue)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            makeTrue();
                        } else {
                            makefalse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        makefalse();
                    }
                });
            }
        } catch (RetrofitError retrofitError) {
            // Only exceptions thrown while building or queuing the requests land here; failures of
            // requests already queued arrive in onFailure.
            makefalse();
            Log.e(TAG, "Error while calibrating monophase", retrofitError);
        }
    }

    /**
     * Blocks the calling thread until the device answers. With -1 nothing is sent and respOk keeps
     * its previous value.
     */
    public void calibrateCurrentL1(double currentL1Value) {
        Log.v(TAG, "calibrateCurrentL1. Url: " + deviceURL);
        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            if (currentL1Value != -1) {
                if (deviceServices.calibrationCurrentL1(NumberUtils.formatCalibrationNumber(currentL1Value)).execute().code() == 200) {
                    makeTrue();
                } else {
                    makefalse();
                }
            }
        } catch (RetrofitError retrofitError) {
            makefalse();
            Log.e(TAG, "Error while calibrating currentL1", retrofitError);
        } catch (IOException e) {
            makefalse();
            e.printStackTrace();
        }
    }

    public void calibrateCurrentL2(double currentL2Value) {
        Log.v(TAG, "calibrateCurrentL2. Url: " + deviceURL);
        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            if (currentL2Value != -1) {
                // Same flow as calibrateCurrentL1, using the calL2 endpoint for the second phase.
                if (deviceServices.calL2(NumberUtils.formatCalibrationNumber(currentL2Value)).execute().code() == 200) {
                    makeTrue();
                } else {
                    makefalse();
                }
            }
        } catch (RetrofitError retrofitError) {
            makefalse();
            Log.e(TAG, "Error while calibrating currentL2", retrofitError);
        } catch (IOException e) {
            makefalse();
            e.printStackTrace();
        }
    }

    public void calibrateCurrentL3(double currentL3Value) {
        Log.v(TAG, "calibrateCurrentL3. Url: " + deviceURL);
        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            if (currentL3Value != -1) {
                // Same flow again, using the calibCurrL3 endpoint for the third phase.
                if (deviceServices.calibCurrL3(NumberUtils.formatCalibrationNumber(currentL3Value)).execute().code() == 200) {
                    makeTrue();
                } else {
                    makefalse();
                }
            }
        } catch (RetrofitError retrofitError) {
            makefalse();
            Log.e(TAG, "Error while calibrating currentL3", retrofitError);
        } catch (IOException e) {
            makefalse();
            e.printStackTrace();
        }
    }

    /**
     * Rating 1, 2 and 3 select the low, medium and high scale requests. Any other rating sends
     * nothing, leaves code at 0 and records a failure.
     */
    public void splitCoreBoxCalibration(int rating) {
        Log.v(TAG, "splitCoreBoxCalibration. Url: " + deviceURL);
        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            int code = 0;
            switch (rating) {
                case 1:
                    code = deviceServices.changeScaleLow().execute().code();
                    break;
                case 2:
                    code = deviceServices.changeScaleMedium().execute().code();
                    break;
                case 3:
                    code = deviceServices.changeScaleHigh().execute().code();
                    break;
            }

            // Only exactly 200 counts as success; a 204, for example, is recorded as -1.
            if (code == 200) {
                makeTrue();
            } else {
                makefalse();
            }
        } catch (RetrofitError retrofitError) {
            makefalse();
            Log.e(TAG, "Error while calibrating Split Core", retrofitError);
        } catch (IOException e) {
            makefalse();
            e.printStackTrace();
        }
    }

    /**
     * Sends the three phase currents one after another on the calling thread, each request waiting
     * for the previous answer; phases given as -1 are skipped. respOk ends with the last phase
     * that was sent: L1 answered 200, L2 skipped and L3 answered 404 gives -1. An IOException in
     * one phase stops all phases after it.
     */
    public void calibrateCurrent(double currentL1Value, double currentL2Value, double currentL3Value) {
        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            if (currentL1Value != -1) {
                Response<ResponseBody> currentL1Response = deviceServices.calibrationCurrentL1(NumberUtils.formatCalibrationNumber(currentL1Value)).execute();
                while (currentL1Response == null) {
                    //wait
                }
                if (currentL1Response.code() == 200) {
                    makeTrue();
                } else {
                    makefalse();
                }
            }

            if (currentL2Value != -1) {
                Response<ResponseBody> currentL2Response = deviceServices.calL2(NumberUtils.formatCalibrationNumber(currentL2Value)).execute();
                while (currentL2Response == null) {
                    //wait
                }
                if (currentL2Response.code() == 200) {
                    makeTrue();
                } else {
                    makefalse();
                }
            }

            if (currentL3Value != -1) {
                Response<ResponseBody> currentL3Response = deviceServices.calibCurrL3(NumberUtils.formatCalibrationNumber(currentL3Value)).execute();
                while (currentL3Response == null) {
                    //wait
                }
                if (currentL3Response.code() == 200) {
                    makeTrue();
                } else {
                    makefalse();
                }
            }
        } catch (RetrofitError retrofitError) {
            makefalse();
            Log.e(TAG, "Error while calibrating current", retrofitError);
        } catch (IOException e) {
            makefalse();
            e.printStackTrace();
        }
    }

    /**
     * Queues up to five requests without waiting for answers; the tension for all three phases
     * goes out as a single request. As in calibrateMonophase, respOk ends with whichever answer
     * arrives last.
     */
    public void calibrateTriphase(double cableSectionValue, double currentL1Value, double currentL2Value, double currentL3Value,
                                  double tensionL1Value, double tensionL2Value, double tensionL3Value) {
        Log.v(TAG, "calibrateTriphase. Url: " + deviceURL);

        try {
            WibeeDeviceServices deviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, deviceURL);
            if (cableSectionValue != -1) {
                deviceServices.calibrationCableSection(NumberUtils.formatCalibrationCableSection(cableSectionValue)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            makeTrue();
                        } else {
                            makefalse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        makefalse();
                    }
                });
            }

            if (currentL1Value != -1) {
                deviceServices.calibrationCurrentL1(NumberUtils.formatCalibrationNumber(currentL1Value)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            makeTrue();
                        } else {
                            makefalse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        makefalse();
                    }
                });
            }

            if (currentL2Value != -1) {
                deviceServices.calL2(NumberUtils.formatCalibrationNumber(currentL2Value)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            makeTrue();
                        } else {
                            makefalse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        makefalse();
                    }
                });
            }

            if (currentL3Value != -1) {
                deviceServices.calibCurrL3(NumberUtils.formatCalibrationNumber(currentL3Value)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            makeTrue();
                        } else {
                            makefalse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        makefalse();
                    }
                });
            }

            // Only tensionL1Value decides whether the tension request is sent; the L2 and L3
            // values are formatted and sent as given, including -1.
            if (tensionL1Value != -1) {
                deviceServices.calibrationTensionTriphase(NumberUtils.formatCalibrationNumber(tensionL1Value),
                        NumberUtils.formatCalibrationNumber(tensionL2Value), NumberUtils.formatCalibrationNumber(tensionL3Value))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.code() == 200) {
                                    makeTrue();
                                } else {
                                    makefalse();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                makefalse();
                            }
                        });
            }

        } catch (RetrofitError retrofitError) {
            makefalse();
            Log.e(TAG, "Error while calibrating triphase", retrofitError);
        }
    }

    /**
     * Both setters write a fixed value rather than updating the old one, so a plain volatile write
     * is enough even when callbacks and blocking calls overlap.
     */
    private void makeTrue() {
        respOk = 1;
    }

    private void makefalse() {
        respOk = -1;
    }

    /**
     * Blocks until the backend answers. Returns true only when a body comes back and reports
     * itself valid; a null or unsupported dashboard, an IOException or an empty body all give
     * false.
     */
    public boolean power(Dashboard dashboardToActuate, boolean power) {
        boolean success = false;
        if (isRemotelyManagedPower(dashboardToActuate)) {
            DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);
            String auth_token = SharedPreferencesManager.getAuthToken(context);
            String backendVersion = ApplicationUtils.getBackendWebservicesVersion(context);

            // The gen token sent with the request comes from the login stored in the local cache.
            APILoginTO apiLoginCache = LocalCacheUtils.getFromCache(this.context, APILoginTO.class);
            String genToken = apiLoginCache.getApiLogin().getGen_token();
            // The backend expects the target state as the text 1 for on and 0 for off.
            String state = power ? "1" : "0";

            try {
                Response<DefaultReponseTO> response = deviceServices.power(genToken, backendVersion, dashboardToActuate.getIdDevice(), state).execute();
                // Retrofit returns a null body for non-2xx codes, so those answers end up as
                // false.
                DefaultReponseTO responseTO = response.body();
                success = responseTO != null && responseTO.isValid();
            } catch (IOException e) {
                Log.e(TAG, "Error al modificar la potencia de un dashboard");
            }
        } else {
            Log.w(TAG, "power: dashboard power cannot be remotely managed. " + (dashboardToActuate == null ? "dashboard is null" : "name: " + dashboardToActuate.getName() + " type: " + dashboardToActuate.getType()));
        }
        return success;
    }

    /**
     * The null check comes first, so getType is never called on a null dashboard; only the plug
     * and wall types qualify.
     */
    private boolean isRemotelyManagedPower(Dashboard dashboardToActuate) {
        return dashboardToActuate != null &&
                (DeviceType.from(dashboardToActuate.getType()) == DeviceType.WIBEEEPLUG ||
                        DeviceType.from(dashboardToActuate.getType()) == DeviceType.WIBEEEWALL);
    }

}
