/*
 * Binds a "devices" root element holding one "device" child, parsed as Device.
 */
package com.velvivia.senseye.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "devices")
public class DeviceInfo {
    @Element(name="device")
    Device device;
}
