package com.velvivia.senseye.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of the meter's devices.xml: the id later passed to values.xml and the waveform calls.
 * strict = false lets the meter list more elements than the id.
 */
@Root(name = "devices", strict = false)
public class DeviceIdXML {

    @Element(name = "id")
    String id;

    public String getId() {
        return id;
    }
}
