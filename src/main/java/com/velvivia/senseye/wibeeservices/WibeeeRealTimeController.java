/*
 * Static helpers that run device calls synchronously with execute(), so each call blocks its
 * thread until the response arrives. Apart from requestWifiScanResults, they return Retrofit's
 * body(), which is null for a non-2xx response. getAvailableWifis runs the scan sequence: for each
 * index it triggers a scan, reads the result when the scan returns 200, and keeps only results
 * that have a non-null getBss().
 */
package com.velvivia.senseye.wibeeservices;

import android.util.Log;

import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.DeviceInfoXML;
import com.velvivia.senseye.models.xml.ScanResultXML;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.webservices.utils.WibeeeServicesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit.RetrofitError;
import retrofit2.Response;

/**
 * Wibeee controller for services.<br>
 */

public class WibeeeRealTimeController {

    public static final String TAG = WibeeeRealTimeController.class.getSimpleName();

    /**
     * Any exception, whether I/O or XML conversion, is logged and turned into null, so callers
     * must check for null.
     */
    public static ScanResultXML requestWifiScanResults(WibeeDeviceServices deviceServices) throws RetrofitError, IOException {
        Response<ScanResultXML> response;
        try {
            response = deviceServices.getScanResult().execute();
            return  response.body();
        }catch (Exception e){
            Log.e(TAG, "El resultado de wifis xml es null y da error. No esta en red");
            return null;
        }
    }

    public static List<ScanResultXML> getAvailableWifis(WibeeDeviceServices scanResultServices,
                                                        WibeeDeviceServices scanServices,int wifiNumberMax) throws RetrofitError, IOException {

        List<ScanResultXML> responseList = new ArrayList<>();

        // If wifiNumberMax is 0 or negative, the loop does not run and an empty list is returned.
        // For example, i=5 gives "05" and i=12 gives "12" before encoding.
        for (int i = 0; i<wifiNumberMax;i++) {
            String idScan = ApplicationUtils.stringToHex((i<10?"0":"")+i);//two-digit scan index, hex encoded
            // An IOException from execute is not caught here, so it ends the whole loop and
            // discards the results gathered so far.
            Response<ResponseBody> response = scanServices.performScan(idScan).execute();
            // Any status other than 200 skips this index without reading a result.
            if( response.code() == 200 ){
                try {
					ScanResultXML result = requestWifiScanResults(scanResultServices);
					if(result!=null){
						responseList.add(result);
					}
                }catch (RetrofitError re){
                    Log.w(TAG, "Wibeee wifi XML known bug. "+ re.getMessage());
				}
            }
        }

        // Second pass that drops results whose getBss() is null.
        List<ScanResultXML> finalResponse = new ArrayList<>();

        for(ScanResultXML resp : responseList){
            if(resp == null || resp.getBss()==null){
                continue;
            }else{
                finalResponse.add(resp);
            }
        }

        return finalResponse;
    }

    public static DeviceIdXML startWibeeeCommunicationProtocol(WibeeDeviceServices deviceServices) throws RetrofitError, IOException {
        Response<DeviceIdXML> responseDeviceId1;
        responseDeviceId1 = deviceServices.getDeviceId().execute();
        return  responseDeviceId1.body();
    }

    public static DeviceInfoXML requestDeviceInfo(WibeeDeviceServices deviceServices, String idScan) throws RetrofitError, IOException {
        Response<DeviceInfoXML> responseDeviceInfo;

        responseDeviceInfo = deviceServices.getDeviceInfo(idScan).execute();
        return  responseDeviceInfo.body();
    }

    public static DeviceIdXML requestDeviceId(WibeeDeviceServices deviceServices) throws RetrofitError, IOException {
        Response<DeviceIdXML> responseDeviceId;

        responseDeviceId = deviceServices.getDeviceId().execute();
        return responseDeviceId.body();
    }

    /**
     * Sends reset=true to config_value and returns the raw reply body.
     */
    public static ResponseBody requestDeviceReset(WibeeDeviceServices deviceServices) throws RetrofitError, IOException {
        Response<ResponseBody> responseDeviceId;

        responseDeviceId = deviceServices.resetWibeee( WibeeeServicesUtils.createResetWibeeeParameters(true)).execute();
        return responseDeviceId.body();
    }
}
