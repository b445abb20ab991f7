/*
 * Holds one parsed scan "response" element (scan, version, count, SSID and a nested bss element)
 * and lets it be passed between Android components as a Parcelable.
 */
package com.velvivia.senseye.models.xml;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvivia.senseye.models.xml.common.BssXML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="response")
public class ScanResultXML implements Parcelable {
    @Element(name="scan")
    int scan;

    @Element(name="ver")
    String ver;

    @Element(name="count")
    int count;

    @Element(name="ssid")
    String ssid;

    @Element(name="bss")
    BssXML bss;

    public BssXML getBss() {
        return bss;
    }

    public void setBss(BssXML bss) {
        this.bss = bss;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getScan() {
        return scan;
    }

    public void setScan(int scan) {
        this.scan = scan;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Fields are written in the order scan, ver, count, ssid, bss, and the Parcel constructor must
     * read them back in exactly that order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.scan);
        parcel.writeString(this.ver);
        parcel.writeInt(this.count);
        parcel.writeString(this.ssid);
        parcel.writeParcelable(this.bss, i);

    }

    /** Static field used to regenerate object, individually or as arrays */
    public static final Parcelable.Creator<ScanResultXML> CREATOR = new Parcelable.Creator<ScanResultXML>() {
        // Android calls this to rebuild an instance; it delegates to the Parcel constructor.
        public ScanResultXML createFromParcel(Parcel pc) {
            return new ScanResultXML(pc);
        }
        public ScanResultXML[] newArray(int size) {
            return new ScanResultXML[size];
        }
    };

    public ScanResultXML()
    {

    }
    /**
     * Builds a result holding only a bss with the given name; scan and count stay 0, and ver and
     * ssid stay null.
     */
    public ScanResultXML(String ssidName)
    {
        this.bss = new BssXML();
        this.bss.setName(ssidName);
    }
    /**
     * Ctor from Parcel
     * @param pc Parcel source
     */
    public ScanResultXML(Parcel pc) {
        scan = pc.readInt();
        ver = pc.readString();
        count = pc.readInt();
        ssid = pc.readString();
        // readParcelable needs BssXML's class loader to instantiate the nested object; a null bss
        // written earlier reads back as null.
        bss = pc.readParcelable(BssXML.class.getClassLoader());
    }


}
