/*
 * Parses a "values" element into a list of variables and copies them onto a new WiBeeeDevice by
 * reflection, matching each variable id to a field name declared on that class.
 */
package com.velvivia.senseye.models.xml;

import android.util.Log;

import com.velvivia.senseye.models.xml.common.VariableXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;

import java.lang.reflect.Field;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "values")
public class DeviceInfoXML {
    private static final String TAG = "DeviceInfoXML";

    @ElementList(inline = true)
    List<VariableXML> variables;

    public WiBeeeDevice convertToWibeeDevice( String id ) {
        WiBeeeDevice device = new WiBeeeDevice();
        device.setId( id );

        // A variable that fails is logged and skipped, so the rest are still copied; a null list
        // throws NullPointerException here.
        for ( VariableXML variableXML: variables ) {
            try {
                Field field = device.getClass().getDeclaredField( variableXML.getId() );
                field.set( device, variableXML.getValue() );
            } catch ( NoSuchFieldException e ) {
                Log.e( TAG, "No such field", e );
            } catch ( IllegalAccessException e ) {
                Log.e( TAG, "Illegal Access", e );
            }
        }

        return device;
    }
}
