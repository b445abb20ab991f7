/*
 * Declares the shape of a single "device" XML element for the Simple XML framework: four named
 * child elements, then a long run of String fields all bound to child elements named "var",
 * grouped as network settings, per-phase readings and refresh settings. Fields are package-private
 * with no accessors, so only code in this package or reflection reads them; DeviceInfo wraps one
 * instance.
 */
package com.velvivia.senseye.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "device")
public class Device {
    @Element(name="id")
    String id;
    @Element(name="type")
    String type;
    @Element(name="typeDescription")
    String typeDescription;
    @Element(name="description")
    String description;

    /**
     * Every field from here on carries the same element name "var", so the annotation alone does
     * not tell these values apart; only the Java field names differ.
     */
    @Element(name="var")
    String ssid;

    @Element(name="var")
    String keyType;

    /**
     * Readings come in sets of four sharing a prefix and ending in 1, 2, 3 and t, such as vrms1 to
     * vrmst and freq1 to freqt.
     */
    @Element(name="var")
    String vrms1;
    @Element(name="var")
    String vrms2;
    @Element(name="var")
    String vrms3;
    @Element(name="var")
    String vrmst;
    @Element(name="var")
    String irms1;
    @Element(name="var")
    String irms2;
    @Element(name="var")
    String irms3;
    @Element(name="var")
    String irmst;
    @Element(name="var")
    String pap1;
    @Element(name="var")
    String pap2;
    @Element(name="var")
    String pap3;
    @Element(name="var")
    String papt;
    @Element(name="var")
    String pac1;
    @Element(name="var")
    String pac2;
    @Element(name="var")
    String pac3;
    @Element(name="var")
    String pact;
    @Element(name="var")
    String preac1;
    @Element(name="var")
    String preac2;
    @Element(name="var")
    String preac3;
    @Element(name="var")
    String preact;
    @Element(name="var")
    String fpot1;
    @Element(name="var")
    String fpot2;
    @Element(name="var")
    String fpot3;
    @Element(name="var")
    String fpott;
    @Element(name="var")
    String eac1;
    @Element(name="var")
    String eac2;
    @Element(name="var")
    String eac3;
    @Element(name="var")
    String eact;
    @Element(name="var")
    String ereac1;
    @Element(name="var")
    String ereac2;
    @Element(name="var")
    String ereac3;
    @Element(name="var")
    String ereact;
    @Element(name="var")
    String freq1;
    @Element(name="var")
    String freq2;
    @Element(name="var")
    String freq3;
    @Element(name="var")
    String freqt;

    @Element(name="var")
    String ipType;
    @Element(name="var")
    String keyEnc;
    @Element(name="var")
    String gwAddr;
    @Element(name="var")
    String ipAddr;
    @Element(name="var")
    String macAddr;
    @Element(name="var")
    String securKey;
    @Element(name="var")
    String subnetMask;
    @Element(name="var")
    String serverIp;
    @Element(name="var")
    String serverPort;

    @Element(name="var")
    String measureRefresh;
    @Element(name="var")
    String appRefresh;
}
