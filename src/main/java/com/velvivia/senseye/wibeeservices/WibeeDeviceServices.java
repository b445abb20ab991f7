/*
 * Retrofit 2 GET endpoints served by the device itself. They cover Wi-Fi scanning, configuration
 * writes, wiring, scale and calibration commands, and measurement reads. Fixed query parameters
 * written into a path are sent together with any @Query or @QueryMap values. Methods returning
 * ResponseBody hand back raw bytes, while the XML model types are produced by whatever converter
 * the Retrofit instance is built with.
 */
package com.velvivia.senseye.wibeeservices;

import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.DeviceInfoXML;
import com.velvivia.senseye.models.xml.DeviceWaveXML;
import com.velvivia.senseye.models.xml.ScanResultXML;
import com.velvivia.senseye.models.xml.StatusInfoXML;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Wibeee device services.<br>
 */

public interface WibeeDeviceServices {

    /*
     WIFI REQUESTS
      */
    @GET("/scan.cgi")
    Call<ResponseBody> initScan(@Query("scan") String init);

    /**
     * WibeeeRealTimeController calls this once for each scan index, passing the hex-encoded index
     * as getBss, and reads scanresult.xml after each call that returns 200.
     */
    @GET("/scan.cgi")
    Call<ResponseBody> performScan(@Query("getBss") String id);

    /**
     * Takes no parameter, so the scan it reports depends on the device's state after the preceding
     * performScan.
     */
    @GET("/scanresult.xml")
    Call<ScanResultXML> getScanResult();

    @GET("/en/status.xml")
    Call<StatusInfoXML> getStatusInfo();

    @GET("/config_value?softaprescan=true")
    Call<ResponseBody> rescanReset();

    /*
    GENERAL CONFIGURATION REQUESTS.
     */

    @GET("/config_value")
    Call<ResponseBody> configWibeee(@QueryMap Map<String, Object> parameters);

    /**
     * Expects the map from createGeneralConfigParameters, which is sent as
     * hdatasave_refresh=<value>&id=<id>.
     */
    @GET("/hdata_save_value")
    Call<ResponseBody> configMemRefreshTime(@QueryMap Map<String, Object> parameters);

    /**
     * Shares the config_value path with configWibeee, configIsp, changePhasesSequence and
     * resetWibeee, so the keys in the map decide what is changed. For example,
     * createServerConfigParameters supplies ipServidor, portServidor, URLServidor and id.
     */
    @GET("/config_value")
    Call<ResponseBody> configWibeeeServer(@QueryMap Map<String, Object> parameters);

    /**
     * Takes the map from createIspParameters, which always includes nbiot_config=1 together with
     * isp_code, apn_code and id.
     */
    @GET("/config_value")
    Call<ResponseBody> configIsp(@QueryMap Map<String, Object> parameters);

    /**
     * changeWires3 sends enable_sqrt3=0 and changeWires4 sends enable_sqrt3=1. Both also send the
     * given id.
     */
    @GET("/sqrt3?enable_sqrt3=0")
    Call<ResponseBody> changeWires3(@Query("id") String id);

    @GET("/sqrt3?enable_sqrt3=1")
    Call<ResponseBody> changeWires4(@Query("id") String id);

    /**
     * The four changeConnection methods differ only in the fixed wiring_connection value, which
     * runs from 1 to 4.
     */
    @GET("/wiring_connection?wiring_connection=1")
    Call<ResponseBody> changeConnection1(@Query("id") String id);

    @GET("/wiring_connection?wiring_connection=2")
    Call<ResponseBody> changeConnection2(@Query("id") String id);

    @GET("/wiring_connection?wiring_connection=3")
    Call<ResponseBody> changeConnection3(@Query("id") String id);

    @GET("/wiring_connection?wiring_connection=4")
    Call<ResponseBody> changeConnection4(@Query("id") String id);

    @GET("/changeScale?changeScale=1&low=1&id=724")
    Call<ResponseBody> changeScaleLow();

    @GET("/changeScale?changeScale=1&medium=1&id=724")
    Call<ResponseBody> changeScaleMedium();

    @GET("/changeScale?changeScale=1&high=1&id=182")
    Call<ResponseBody> changeScaleHigh();

    @GET("/config_value")
    Call<ResponseBody> changePhasesSequence(@Query("phases_sequence") String phases_sequence);

    @GET("/calibratei?resettofactorycal=1")
    Call<ResponseBody> calibrationFactoryReset();

    /**
     * Both tension calibrations send Calv4=1. The single-phase form sends only RealVCalL1, while
     * the three-phase form adds RealVCalL2 and RealVCalL3.
     */
    @GET("/calibratev?Calv4=1")
    Call<ResponseBody> calibrationTensionMonophase(@Query("RealVCalL1") String cv1);

    @GET("/calibratev?Calv4=1")
    Call<ResponseBody> calibrationTensionTriphase(@Query("RealVCalL1") String cv1, @Query("RealVCalL2") String cv2, @Query("RealVCalL3") String cv3);

    /**
     * Each current calibration pairs CaliN=1 with RealICalLN for N from 1 to 3.
     */
    @GET("/calibratei?Cali1=1")
    Call<ResponseBody> calibrationCurrentL1(@Query("RealICalL1") String cl1);

    @GET("/calibratei?Cali2=1")
    Call<ResponseBody> calL2(@Query("RealICalL2") String cl1);

    @GET("/calibratei?Cali3=1")
    Call<ResponseBody> calibCurrL3(@Query("RealICalL3") String cl1);

    @GET("/section")
    Call<ResponseBody> calibrationCableSection(@Query("Section") String s1);


	/*
    WIBEEE DATA REQUESTS.
	 */

    @Headers({
            "Content-Type: application/xml",
            "Accept: application/xml"
    })
    @GET("/services/user/values.xml")
    Call<DeviceInfoXML> getDeviceInfo(@Query("id") String id);

    @GET("/services/user/waveformsF1.xml")
    Call<DeviceWaveXML> getDeviceWaveF1Info(@Query("id") String id);

    @GET("/services/user/waveformsF2.xml")
    Call<DeviceWaveXML> getDeviceWaveF2Info(@Query("id") String id);

    @GET("/services/user/waveformsF3.xml")
    Call<DeviceWaveXML> getDeviceWaveF3Info(@Query("id") String id);

    @GET("/services/user/devices.xml")
    Call<DeviceIdXML> getDeviceId();

    /**
     * With the map from createResetWibeeeParameters(true), the query becomes reset=true.
     */
    @GET("/config_value")
    Call<ResponseBody> resetWibeee(@QueryMap Map<String, Object> parameters);

}
