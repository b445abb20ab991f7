/*
 * Maps a "variable" XML element onto four strings through Simple XML. Only id is required, so
 * parsing fails without it. value, sampling and length may be absent and then stay null.
 */
package com.velvivia.senseye.models.xml.common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="variable")
public class VariableXML {

    /**
     * The fields are package-private, so code outside this package goes through the accessors.
     */
    @Element(name = "id")
    String id;

    @Element(name = "value", required = false)
    String value;

    @Element(name = "sampling", required = false)
    String sampling;

    @Element(name = "length", required = false)
    String length;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSampling() {
        return sampling;
    }

    public void setSampling(String sampling) {
        this.sampling = sampling;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
