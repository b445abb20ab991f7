/*
 * Reads a JSON file from the app's assets and parses it with Gson into an instance of the
 * requested class. Any exception from opening, reading or parsing is logged, and null is returned
 * instead. The installation-tutorial loader builds the asset path from the device type and casts
 * the result.
 */
package com.velvivia.senseye.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velvivia.senseye.models.InnerInstallationStepsTO;
import com.velvivia.senseye.models.enums.DeviceType;

import java.io.InputStream;

public class JSONUtils {
	
	private static final String TAG = "JSONUtils";
	
	public static Object loadFromFile(Context context, Class<?> t, String filename) {
		return loadFromFile(context, new Gson(), t, filename);
	}
	public static Object loadFromFile(Context context, Gson parser, Class<?> t, String filename) {
		Log.d(TAG, "loadFromFile: " + filename);
		Object object = null;
		try {
			InputStream is = context.getAssets().open(filename);
    	    int size = is.available();	
    	    byte[] buffer = new byte[size];
    	    is.read(buffer);
    	    is.close();
    	    // The bytes are decoded with the platform default charset before Gson parses the text.
    	    String json = new String(buffer);
    	    object = parser.fromJson(json, t);
		}
		catch (Exception e) {
			Log.e(TAG, "Error while loading json from file", e);
		}
		
		return object;
	}
	
	public static InnerInstallationStepsTO loadInstallationInnerTutorial(Context context, DeviceType type) {
		// The type's lower-cased text picks the file, so a type printing as ABC reads
		// installation/installation_abc.json; a failed load returns null through the cast.
		String typeName = type.toString().toLowerCase();
		return (InnerInstallationStepsTO)loadFromFile(context,
						InnerInstallationStepsTO.class, "installation/installation_" + typeName + ".json");
	}

	
}
