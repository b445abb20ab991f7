/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved under fcm_token in shared
 * preferences and, when a saved token and a cached APILoginTO with a gen_token are present, sent
 * to the backend through UserServices.mobileTokenNew. Incoming messages are handed only to the
 * superclass and nothing else is done with them.
 */
package com.velvivia.senseye;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseInstanceIDSer";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", "New FCM token received");

        sendSaveRegistrationToServer(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    private void sendSaveRegistrationToServer(String token) {
        Log.e("TOKEN", "Saving FCM token");
        // Stored before any check, so the token is kept locally even when the backend call below
        // is skipped.
        SharedPreferencesManager.setStringValue(this, "fcm_token", token);

        // Without a saved token preference nothing is sent to the server.
        if(SharedPreferencesManager.existsKey(this, "token")){
            final String gen_token = SharedPreferencesManager.getStringValue(this, "token");

            APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
            if(apiLoginTO == null)return;

            String token_senseye = apiLoginTO.getApiLogin().getGen_token();

            // Any missing value ends the method silently; nothing in this class sends the token
            // again later.
            if(token_senseye == null || gen_token == null || token == null)return;


            UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);

            // Sends the cached gen_token, the webservices version, the saved token, the new FCM
            // token and the fixed value "2".
            Call<DefaultReponseTO> call = userServices.mobileTokenNew(token_senseye, ApplicationUtils.getBackendWebservicesVersion(this), gen_token, token, "2");
            // enqueue runs the request asynchronously; this method returns before either callback
            // fires.
            call.enqueue(new Callback<DefaultReponseTO>() {
                @Override
                public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {

                    // Counted as success only when a body exists and its result code equals "0";
                    // any other answer is just logged.
                    if(response.body() != null && response.body().getMeta().getResultCode().equals("0")){
                        Log.i(TAG,"Se ha actualizado token correctamente");
                    }else{
                        Log.e(TAG,"Respuesta no correcta al actualizar token FCM");
                    }
                }

                @Override
                public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                    // Network or conversion failures are only logged.
                    Log.e(TAG,"Error al enviar token FCM ",t);
                }
            });

        }


    }

}
