/*
 * Parses a "waveforms" element into a list of variables and copies each one onto a new
 * WiBeeeDeviceWave by reflection. It sets the field named by the variable id and, when values are
 * present, the matching int sampling and length fields.
 */
package com.velvivia.senseye.models.xml;

import android.util.Log;

import com.velvivia.senseye.models.xml.common.VariableXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDeviceWave;

import java.lang.reflect.Field;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "waveforms")
public class DeviceWaveXML {
    private static final String TAG = "DeviceWaveXML";

    @ElementList(inline = true)
    List<VariableXML> variables;

    public WiBeeeDeviceWave convertToWibeeDeviceWave() {
        WiBeeeDeviceWave wave = new WiBeeeDeviceWave();
        for ( VariableXML variableXML: variables ) {
            try {
                // If this lookup or set fails, the catch also skips the sampling and length steps,
                // since they share the try block.
                Field field = wave.getClass().getDeclaredField( variableXML.getId() );
                field.set( wave, variableXML.getValue() );

                // sampling/length fields are named after the last three characters of the variable id
                if ( variableXML.getSampling() != null && variableXML.getSampling().length() > 0 ) {
                    int fieldLength = variableXML.getId().length();
                    // For an id ending in "ABC", this looks up "samplingABC"; an id shorter than
                    // three characters throws StringIndexOutOfBoundsException, which is not
                    // caught.
                    String fieldSampling = "sampling" + variableXML.getId().substring( fieldLength - 3, fieldLength );
                    // A non-numeric sampling string throws NumberFormatException, which escapes
                    // the method; the target field must be an int for setInt to succeed.
                    wave.getClass().getDeclaredField( fieldSampling ).setInt( wave, Integer.valueOf( variableXML.getSampling() ) );
                }

                if ( variableXML.getLength() != null && variableXML.getLength().length() > 0 ) {
                    int fieldLength = variableXML.getId().length();
                    String fieldLengthN = "length" + variableXML.getId().substring( fieldLength - 3, fieldLength );
                    wave.getClass().getDeclaredField( fieldLengthN ).setInt( wave, Integer.valueOf( variableXML.getLength() ) );
                }
            } catch ( NoSuchFieldException e ) {
                Log.e( TAG, "No such field", e );
            } catch ( IllegalAccessException e ) {
                Log.e( TAG, "Illegal Access", e );
            }
        }

        return wave;
    }
}
