/*
 * Holds one device's settings and readings as strings and rebuilds per-phase readings from them.
 * The text fields are public and start null; the Simple XML `@Transient` marker keeps that
 * framework from touching phasesSequence. Android Parcel transport runs through writeToParcel and
 * the protected Parcel constructor, which must handle the same fields in the same order, ending
 * with the dhcp flag as one byte. getDataByPhase is the one place that turns the per-phase field
 * groups into a DataEntity, choosing a phase from its int argument. convertToPositive strips the
 * sign character from negative preac values on the way in.
 */
package com.velvivia.senseye.models.xml.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.commons.DataEntity;

import org.simpleframework.xml.Transient;

/**
 * POJO that represents a WiBeee device from XML
 */
public class WiBeeeDevice implements Parcelable {

    /**
     * Starts null like every String field here. It is the first value written to and read from a
     * Parcel, so it has to stay first in both writeToParcel and the Parcel constructor.
     */
    public String id;
    /**
     * Shared by two accessor pairs, getMeasuresRefresh/setMeasuresRefresh and
     * getMeasureRefresh/setMeasureRefresh, so a write through either one is seen by both.
     */
    public String measuresRefresh;
    public String model;
    public String appRefresh;
    public String HDataSaveRefresh;
    public String networkType;
    public String softVersion;
    public String ipType;
    public String ipAddr;
    public String gwAddr;
    public String subnetMask;
    public String primaryDNS;
    /**
     * Also reached through two accessor pairs, getSecondaryDNS/setSecondaryDNS and
     * getSecondayDNS/setSecondayDNS, which read and write this same field.
     */
    public String secondaryDNS;
    public String macAddr;
    public String ssid;
    public String keyEnc;
    public String keyType;
    /**
     * Simple XML skips this field, so it stays null after XML parsing until setPhasesSequence is
     * called. It is still written to and read from a Parcel, so a value set in code survives a
     * Parcel round trip.
     */
    @Transient
    public String phasesSequence;
    public String securKey;
    public String serverIp;
    public String serverIpResolved;
    public String serverPort;
    /**
     * From here to ereactct the fields come in groups of four, with suffixes 1, 2, 3 and t.
     * getDataByPhase picks the 1, 2 or 3 member of the vrms, irms, pap, pac, preac, freq, fpot,
     * eac, ereactl and ereactc groups. It never reads any t-suffixed member, which is reached only
     * through its accessors.
     */
    public String vrms1;
    public String vrms2;
    public String vrms3;
    public String vrmst;
    public String irms1;
    public String irms2;
    public String irms3;
    public String irmst;
    public String pap1;
    public String pap2;
    public String pap3;
    public String papt;
    public String pac1;
    public String pac2;
    public String pac3;
    public String pact;
    /**
     * For each phase, the sign of this value decides which of two DataEntity argument slots it
     * fills in getDataByPhase. Negative and null values take the earlier slot once their sign is
     * stripped.
     */
    public String preac1;
    public String preac2;
    public String preac3;
    public String preact;
    public String freq1;
    public String freq2;
    public String freq3;
    public String freqt;
    public String fpot1;
    public String fpot2;
    public String fpot3;
    public String fpott;
    public String eac1;
    public String eac2;
    public String eac3;
    public String eact;
    /**
     * getDataByPhase does not read the ereac1 to ereact group; these four are only parceled and
     * exposed through their accessors.
     */
    public String ereac1;
    public String ereac2;
    public String ereac3;
    public String ereact;
    public String ereactl1;
    public String ereactl2;
    public String ereactl3;
    public String ereactlt;
    public String ereactc1;
    public String ereactc2;
    public String ereactc3;
    public String ereactct;
    /**
     * Each phase has twelve fase fields, and getDataByPhase passes all twelve for the chosen
     * phase. The six with a _V suffix come first in the DataEntity argument list, followed by
     * total, fund and ar3 to ar9.
     */
    public String fase1_thd_total;
    public String fase1_thd_fund;
    public String fase1_thd_ar3;
    public String fase1_thd_ar5;
    public String fase1_thd_ar7;
    public String fase1_thd_ar9;
    public String fase1_thd_tot_V;
    public String fase1_thd_fun_V;
    public String fase1_thd_ar3_V;
    public String fase1_thd_ar5_V;
    public String fase1_thd_ar7_V;
    public String fase1_thd_ar9_V;
    public String fase2_thd_total;
    public String fase2_thd_fund;
    public String fase2_thd_ar3;
    public String fase2_thd_ar5;
    public String fase2_thd_ar7;
    public String fase2_thd_ar9;
    public String fase2_thd_tot_V;
    public String fase2_thd_fun_V;
    public String fase2_thd_ar3_V;
    public String fase2_thd_ar5_V;
    public String fase2_thd_ar7_V;
    public String fase2_thd_ar9_V;
    public String fase3_thd_total;
    public String fase3_thd_fund;
    public String fase3_thd_ar3;
    public String fase3_thd_ar5;
    public String fase3_thd_ar7;
    public String fase3_thd_ar9;
    public String fase3_thd_tot_V;
    public String fase3_thd_fun_V;
    public String fase3_thd_ar3_V;
    public String fase3_thd_ar5_V;
    public String fase3_thd_ar7_V;
    public String fase3_thd_ar9_V;
    /**
     * The strings from ispCode through connectionType are parceled in declaration order, directly
     * after the fase3 group.
     */
    public String ispCode;
    public String scale;
    public String harmonics;
    public String leapThreshold;
    public String clampsModel;
    public String apnCode;
    public String enablesqrt;
    /**
     * This is the last String that crosses a Parcel. spiFlashId, ss and angle1 to angle3, declared
     * below it, are neither written nor read, so a copy created from a Parcel has them null.
     */
    public String connectionType;
    /**
     * Not parceled and not used by getDataByPhase; reached only through getSpiFlashId and
     * setSpiFlashId.
     */
    public String spiFlashId;
    /**
     * Has no accessor and is not parceled, so it can only be read or written as a public field on
     * the same instance.
     */
    public String ss;
    /**
     * The three angle fields have accessors but are not parceled and not read by getDataByPhase.
     */
    public String angle1;
    public String angle2;
    public String angle3;
    /**
     * Defaults to true for an instance made with the no-argument constructor. A Parcel carries it
     * as the final item, one byte with 1 for true and 0 for false.
     */
    public boolean dhcp = true;

    /**
     * Holds the same value that getPhaseTotal returns. Passed to getDataByPhase, it matches
     * neither case 1 nor case 2 and falls into default, so it yields the phase-1 readings, not the
     * t-suffixed fields.
     */
    public static final int PHASE_TOTAL = -1;

    /**
     * This accessor pair and those that follow only read or assign the matching public field, with
     * no checks or conversions. Calling a setter and writing the field directly have the same
     * effect.
     */
    public String getHarmonics() {
        return harmonics;
    }

    public void setHarmonics(String harmonics) {
        this.harmonics = harmonics;
    }

    public String getLeapThreshold() {
        return leapThreshold;
    }

    public void setLeapThreshold(String leapThreshold) {
        this.leapThreshold = leapThreshold;
    }

    public String getClampsModel() {
        return clampsModel;
    }

    public void setClampsModel(String clampsModel) {
        this.clampsModel = clampsModel;
    }

    public String getIspCode() {
        return ispCode;
    }

    public void setIspCode(String ispCode) {
        this.ispCode = ispCode;
    }

    /**
     * Accessors for the twelve fase1 fields; getDataByPhase reads the same fields directly rather
     * than through these methods.
     */
    public String getFase1_thd_total() {
        return fase1_thd_total;
    }

    public void setFase1_thd_total(String fase1_thd_total) {
        this.fase1_thd_total = fase1_thd_total;
    }

    public String getFase1_thd_fund() {
        return fase1_thd_fund;
    }

    public void setFase1_thd_fund(String fase1_thd_fund) {
        this.fase1_thd_fund = fase1_thd_fund;
    }

    public String getFase1_thd_ar3() {
        return fase1_thd_ar3;
    }

    public void setFase1_thd_ar3(String fase1_thd_ar3) {
        this.fase1_thd_ar3 = fase1_thd_ar3;
    }

    public String getFase1_thd_ar5() {
        return fase1_thd_ar5;
    }

    public void setFase1_thd_ar5(String fase1_thd_ar5) {
        this.fase1_thd_ar5 = fase1_thd_ar5;
    }

    public String getFase1_thd_ar7() {
        return fase1_thd_ar7;
    }

    public void setFase1_thd_ar7(String fase1_thd_ar7) {
        this.fase1_thd_ar7 = fase1_thd_ar7;
    }

    public String getFase1_thd_ar9() {
        return fase1_thd_ar9;
    }

    public void setFase1_thd_ar9(String fase1_thd_ar9) {
        this.fase1_thd_ar9 = fase1_thd_ar9;
    }

    public String getFase1_thd_tot_V() {
        return fase1_thd_tot_V;
    }

    public void setFase1_thd_tot_V(String fase1_thd_tot_V) {
        this.fase1_thd_tot_V = fase1_thd_tot_V;
    }

    public String getFase1_thd_fun_V() {
        return fase1_thd_fun_V;
    }

    public void setFase1_thd_fun_V(String fase1_thd_fun_V) {
        this.fase1_thd_fun_V = fase1_thd_fun_V;
    }

    public String getFase1_thd_ar3_V() {
        return fase1_thd_ar3_V;
    }

    public void setFase1_thd_ar3_V(String fase1_thd_ar3_V) {
        this.fase1_thd_ar3_V = fase1_thd_ar3_V;
    }

    public String getFase1_thd_ar5_V() {
        return fase1_thd_ar5_V;
    }

    public void setFase1_thd_ar5_V(String fase1_thd_ar5_V) {
        this.fase1_thd_ar5_V = fase1_thd_ar5_V;
    }

    public String getFase1_thd_ar7_V() {
        return fase1_thd_ar7_V;
    }

    public void setFase1_thd_ar7_V(String fase1_thd_ar7_V) {
        this.fase1_thd_ar7_V = fase1_thd_ar7_V;
    }

    public String getFase1_thd_ar9_V() {
        return fase1_thd_ar9_V;
    }

    public void setFase1_thd_ar9_V(String fase1_thd_ar9_V) {
        this.fase1_thd_ar9_V = fase1_thd_ar9_V;
    }

    /**
     * Accessors for the fase2 fields, which getDataByPhase uses when its argument is 1.
     */
    public String getFase2_thd_total() {
        return fase2_thd_total;
    }

    public void setFase2_thd_total(String fase2_thd_total) {
        this.fase2_thd_total = fase2_thd_total;
    }

    public String getFase2_thd_fund() {
        return fase2_thd_fund;
    }

    public void setFase2_thd_fund(String fase2_thd_fund) {
        this.fase2_thd_fund = fase2_thd_fund;
    }

    public String getFase2_thd_ar3() {
        return fase2_thd_ar3;
    }

    public void setFase2_thd_ar3(String fase2_thd_ar3) {
        this.fase2_thd_ar3 = fase2_thd_ar3;
    }

    public String getFase2_thd_ar5() {
        return fase2_thd_ar5;
    }

    public void setFase2_thd_ar5(String fase2_thd_ar5) {
        this.fase2_thd_ar5 = fase2_thd_ar5;
    }

    public String getFase2_thd_ar7() {
        return fase2_thd_ar7;
    }

    public void setFase2_thd_ar7(String fase2_thd_ar7) {
        this.fase2_thd_ar7 = fase2_thd_ar7;
    }

    public String getFase2_thd_ar9() {
        return fase2_thd_ar9;
    }

    public void setFase2_thd_ar9(String fase2_thd_ar9) {
        this.fase2_thd_ar9 = fase2_thd_ar9;
    }

    public String getFase2_thd_tot_V() {
        return fase2_thd_tot_V;
    }

    public void setFase2_thd_tot_V(String fase2_thd_tot_V) {
        this.fase2_thd_tot_V = fase2_thd_tot_V;
    }

    public String getFase2_thd_fun_V() {
        return fase2_thd_fun_V;
    }

    public void setFase2_thd_fun_V(String fase2_thd_fun_V) {
        this.fase2_thd_fun_V = fase2_thd_fun_V;
    }

    public String getFase2_thd_ar3_V() {
        return fase2_thd_ar3_V;
    }

    public void setFase2_thd_ar3_V(String fase2_thd_ar3_V) {
        this.fase2_thd_ar3_V = fase2_thd_ar3_V;
    }

    public String getFase2_thd_ar5_V() {
        return fase2_thd_ar5_V;
    }

    public void setFase2_thd_ar5_V(String fase2_thd_ar5_V) {
        this.fase2_thd_ar5_V = fase2_thd_ar5_V;
    }

    public String getFase2_thd_ar7_V() {
        return fase2_thd_ar7_V;
    }

    public void setFase2_thd_ar7_V(String fase2_thd_ar7_V) {
        this.fase2_thd_ar7_V = fase2_thd_ar7_V;
    }

    public String getFase2_thd_ar9_V() {
        return fase2_thd_ar9_V;
    }

    public void setFase2_thd_ar9_V(String fase2_thd_ar9_V) {
        this.fase2_thd_ar9_V = fase2_thd_ar9_V;
    }

    /**
     * Accessors for the fase3 fields, which getDataByPhase uses when its argument is 2.
     */
    public String getFase3_thd_total() {
        return fase3_thd_total;
    }

    public void setFase3_thd_total(String fase3_thd_total) {
        this.fase3_thd_total = fase3_thd_total;
    }

    public String getFase3_thd_fund() {
        return fase3_thd_fund;
    }

    public void setFase3_thd_fund(String fase3_thd_fund) {
        this.fase3_thd_fund = fase3_thd_fund;
    }

    public String getFase3_thd_ar3() {
        return fase3_thd_ar3;
    }

    public void setFase3_thd_ar3(String fase3_thd_ar3) {
        this.fase3_thd_ar3 = fase3_thd_ar3;
    }

    public String getFase3_thd_ar5() {
        return fase3_thd_ar5;
    }

    public void setFase3_thd_ar5(String fase3_thd_ar5) {
        this.fase3_thd_ar5 = fase3_thd_ar5;
    }

    public String getFase3_thd_ar7() {
        return fase3_thd_ar7;
    }

    public void setFase3_thd_ar7(String fase3_thd_ar7) {
        this.fase3_thd_ar7 = fase3_thd_ar7;
    }

    public String getFase3_thd_ar9() {
        return fase3_thd_ar9;
    }

    public void setFase3_thd_ar9(String fase3_thd_ar9) {
        this.fase3_thd_ar9 = fase3_thd_ar9;
    }

    public String getFase3_thd_tot_V() {
        return fase3_thd_tot_V;
    }

    public void setFase3_thd_tot_V(String fase3_thd_tot_V) {
        this.fase3_thd_tot_V = fase3_thd_tot_V;
    }

    public String getFase3_thd_fun_V() {
        return fase3_thd_fun_V;
    }

    public void setFase3_thd_fun_V(String fase3_thd_fun_V) {
        this.fase3_thd_fun_V = fase3_thd_fun_V;
    }

    public String getFase3_thd_ar3_V() {
        return fase3_thd_ar3_V;
    }

    public void setFase3_thd_ar3_V(String fase3_thd_ar3_V) {
        this.fase3_thd_ar3_V = fase3_thd_ar3_V;
    }

    public String getFase3_thd_ar5_V() {
        return fase3_thd_ar5_V;
    }

    public void setFase3_thd_ar5_V(String fase3_thd_ar5_V) {
        this.fase3_thd_ar5_V = fase3_thd_ar5_V;
    }

    public String getFase3_thd_ar7_V() {
        return fase3_thd_ar7_V;
    }

    public void setFase3_thd_ar7_V(String fase3_thd_ar7_V) {
        this.fase3_thd_ar7_V = fase3_thd_ar7_V;
    }

    public String getFase3_thd_ar9_V() {
        return fase3_thd_ar9_V;
    }

    public void setFase3_thd_ar9_V(String fase3_thd_ar9_V) {
        this.fase3_thd_ar9_V = fase3_thd_ar9_V;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * spiFlashId is outside the parceled set, so a value set here is lost when the object is
     * rebuilt from a Parcel.
     */
    public String getSpiFlashId() {
        return spiFlashId;
    }

    public void setSpiFlashId(String spiFlashId) {
        this.spiFlashId = spiFlashId;
    }

    /**
     * The angle accessors write fields that are not parceled, so values set here exist only on
     * this instance.
     */
    public String getAngle1() {
        return angle1;
    }

    public void setAngle1(String angle1) {
        this.angle1 = angle1;
    }

    public String getAngle2() {
        return angle2;
    }

    public void setAngle2(String angle2) {
        this.angle2 = angle2;
    }

    public String getAngle3() {
        return angle3;
    }

    public void setAngle3(String angle3) {
        this.angle3 = angle3;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    /**
     * Gives static access to the same CREATOR instance Android uses to rebuild objects from a
     * Parcel.
     */
    public static Parcelable.Creator<WiBeeeDevice> getCREATOR() {
        return CREATOR;
    }

    /**
     * Leaves every String field null and dhcp true. This is the constructor used when the object
     * is not being rebuilt from a Parcel.
     */
    public WiBeeeDevice() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Each readString takes
     * the next string from the Parcel, so inserting, removing or reordering a line here without
     * the same change in writeToParcel moves every later value into the wrong field.
     */
    protected WiBeeeDevice(Parcel in) {
        this.id = in.readString();
        this.measuresRefresh = in.readString();
        this.model = in.readString();
        this.appRefresh = in.readString();
        this.HDataSaveRefresh = in.readString();
        this.networkType = in.readString();
        this.softVersion = in.readString();
        this.ipType = in.readString();
        this.ipAddr = in.readString();
        this.gwAddr = in.readString();
        this.subnetMask = in.readString();
        this.primaryDNS = in.readString();
        this.secondaryDNS = in.readString();
        this.macAddr = in.readString();
        this.ssid = in.readString();
        this.keyEnc = in.readString();
        this.keyType = in.readString();
        // Read back even though XML parsing never sets this field, matching its write in
        // writeToParcel.
        this.phasesSequence = in.readString();
        this.securKey = in.readString();
        this.serverIp = in.readString();
        this.serverIpResolved = in.readString();
        this.serverPort = in.readString();
        this.vrms1 = in.readString();
        this.vrms2 = in.readString();
        this.vrms3 = in.readString();
        this.vrmst = in.readString();
        this.irms1 = in.readString();
        this.irms2 = in.readString();
        this.irms3 = in.readString();
        this.irmst = in.readString();
        this.pap1 = in.readString();
        this.pap2 = in.readString();
        this.pap3 = in.readString();
        this.papt = in.readString();
        this.pac1 = in.readString();
        this.pac2 = in.readString();
        this.pac3 = in.readString();
        this.pact = in.readString();
        this.preac1 = in.readString();
        this.preac2 = in.readString();
        this.preac3 = in.readString();
        this.preact = in.readString();
        this.freq1 = in.readString();
        this.freq2 = in.readString();
        this.freq3 = in.readString();
        this.freqt = in.readString();
        this.fpot1 = in.readString();
        this.fpot2 = in.readString();
        this.fpot3 = in.readString();
        this.fpott = in.readString();
        this.eac1 = in.readString();
        this.eac2 = in.readString();
        this.eac3 = in.readString();
        this.eact = in.readString();
        this.ereac1 = in.readString();
        this.ereac2 = in.readString();
        this.ereac3 = in.readString();
        this.ereact = in.readString();
        this.ereactl1 = in.readString();
        this.ereactl2 = in.readString();
        this.ereactl3 = in.readString();
        this.ereactlt = in.readString();
        this.ereactc1 = in.readString();
        this.ereactc2 = in.readString();
        this.ereactc3 = in.readString();
        this.ereactct = in.readString();
        // The thirty-six fase fields are read in phase order, and within each phase the six plain
        // fields come before the six _V fields. This differs from the order used in the
        // getDataByPhase argument lists, but only the match with writeToParcel matters here.
        this.fase1_thd_total = in.readString();
        this.fase1_thd_fund = in.readString();
        this.fase1_thd_ar3 = in.readString();
        this.fase1_thd_ar5 = in.readString();
        this.fase1_thd_ar7 = in.readString();
        this.fase1_thd_ar9 = in.readString();
        this.fase1_thd_tot_V = in.readString();
        this.fase1_thd_fun_V = in.readString();
        this.fase1_thd_ar3_V = in.readString();
        this.fase1_thd_ar5_V = in.readString();
        this.fase1_thd_ar7_V = in.readString();
        this.fase1_thd_ar9_V = in.readString();
        this.fase2_thd_total = in.readString();
        this.fase2_thd_fund = in.readString();
        this.fase2_thd_ar3 = in.readString();
        this.fase2_thd_ar5 = in.readString();
        this.fase2_thd_ar7 = in.readString();
        this.fase2_thd_ar9 = in.readString();
        this.fase2_thd_tot_V = in.readString();
        this.fase2_thd_fun_V = in.readString();
        this.fase2_thd_ar3_V = in.readString();
        this.fase2_thd_ar5_V = in.readString();
        this.fase2_thd_ar7_V = in.readString();
        this.fase2_thd_ar9_V = in.readString();
        this.fase3_thd_total = in.readString();
        this.fase3_thd_fund = in.readString();
        this.fase3_thd_ar3 = in.readString();
        this.fase3_thd_ar5 = in.readString();
        this.fase3_thd_ar7 = in.readString();
        this.fase3_thd_ar9 = in.readString();
        this.fase3_thd_tot_V = in.readString();
        this.fase3_thd_fun_V = in.readString();
        this.fase3_thd_ar3_V = in.readString();
        this.fase3_thd_ar5_V = in.readString();
        this.fase3_thd_ar7_V = in.readString();
        this.fase3_thd_ar9_V = in.readString();
        // The settings strings follow the fase3 group in the same sequence as in writeToParcel.
        this.ispCode = in.readString();
        this.scale = in.readString();
        this.harmonics = in.readString();
        this.leapThreshold = in.readString();
        this.clampsModel = in.readString();
        this.apnCode = in.readString();
        this.enablesqrt = in.readString();
        // connectionType is the last string read, and the fields declared after it stay null on
        // the rebuilt object.
        this.connectionType = in.readString();
        // Any non-zero byte gives true. writeToParcel only ever writes 1 or 0, so true and false
        // both survive the round trip.
        this.dhcp = in.readByte() != 0;
    }


    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * dhcp is the only boolean field, and it starts true before any setter is called.
     */
    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    /**
     * The ereactc and ereactl accessors cover the fields that getDataByPhase passes as the eighth
     * and ninth DataEntity arguments for the chosen phase.
     */
    public String getEreactc1() {
        return ereactc1;
    }

    public void setEreactc1(String ereactc1) {
        this.ereactc1 = ereactc1;
    }

    public String getEreactc2() {
        return ereactc2;
    }

    public void setEreactc2(String ereactc2) {
        this.ereactc2 = ereactc2;
    }

    public String getEreactc3() {
        return ereactc3;
    }

    public void setEreactc3(String ereactc3) {
        this.ereactc3 = ereactc3;
    }

    public String getEreactct() {
        return ereactct;
    }

    public void setEreactct(String ereactct) {
        this.ereactct = ereactct;
    }

    public String getEreactl1() {
        return ereactl1;
    }

    public void setEreactl1(String ereactl1) {
        this.ereactl1 = ereactl1;
    }

    public String getEreactl2() {
        return ereactl2;
    }

    public void setEreactl2(String ereactl2) {
        this.ereactl2 = ereactl2;
    }

    public String getEreactl3() {
        return ereactl3;
    }

    public void setEreactl3(String ereactl3) {
        this.ereactl3 = ereactl3;
    }

    public String getEreactlt() {
        return ereactlt;
    }

    public void setEreactlt(String ereactlt) {
        this.ereactlt = ereactlt;
    }

    /**
     * One of the two getter/setter pairs for measuresRefresh; the other, getMeasureRefresh, is
     * further down and reads the same field.
     */
    public String getMeasuresRefresh() {
        return measuresRefresh;
    }

    public void setMeasuresRefresh(String measuresRefresh) {
        this.measuresRefresh = measuresRefresh;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * One of the two pairs for secondaryDNS; getSecondayDNS and setSecondayDNS further down reach
     * the same field.
     */
    public String getSecondaryDNS() {
        return secondaryDNS;
    }

    public void setSecondaryDNS(String secondaryDNS) {
        this.secondaryDNS = secondaryDNS;
    }

    public String getAppRefresh() {
        return appRefresh;
    }

    public void setAppRefresh(String appRefresh) {
        this.appRefresh = appRefresh;
    }

    public String getHDataSaveRefresh() {
        return HDataSaveRefresh;
    }

    public void setHDataSaveRefresh(String HDataSaveRefresh) {
        this.HDataSaveRefresh = HDataSaveRefresh;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getEac1() {
        return eac1;
    }

    public void setEac1(String eac1) {
        this.eac1 = eac1;
    }

    public String getEac2() {
        return eac2;
    }

    public void setEac2(String eac2) {
        this.eac2 = eac2;
    }

    public String getEac3() {
        return eac3;
    }

    public void setEac3(String eac3) {
        this.eac3 = eac3;
    }

    public String getEact() {
        return eact;
    }

    public void setEact(String eact) {
        this.eact = eact;
    }

    /**
     * The ereac accessors are the only way, other than the public fields, to read these values;
     * getDataByPhase does not use them.
     */
    public String getEreac1() {
        return ereac1;
    }

    public void setEreac1(String ereac1) {
        this.ereac1 = ereac1;
    }

    public String getEreac2() {
        return ereac2;
    }

    public void setEreac2(String ereac2) {
        this.ereac2 = ereac2;
    }

    public String getEreac3() {
        return ereac3;
    }

    public void setEreac3(String ereac3) {
        this.ereac3 = ereac3;
    }

    public String getEreact() {
        return ereact;
    }

    public void setEreact(String ereact) {
        this.ereact = ereact;
    }

    public String getFpot1() {
        return fpot1;
    }

    public void setFpot1(String fpot1) {
        this.fpot1 = fpot1;
    }

    public String getFpot2() {
        return fpot2;
    }

    public void setFpot2(String fpot2) {
        this.fpot2 = fpot2;
    }

    public String getFpot3() {
        return fpot3;
    }

    public void setFpot3(String fpot3) {
        this.fpot3 = fpot3;
    }

    public String getFpott() {
        return fpott;
    }

    public void setFpott(String fpott) {
        this.fpott = fpott;
    }

    public String getFreq1() {
        return freq1;
    }

    public void setFreq1(String freq1) {
        this.freq1 = freq1;
    }

    public String getFreq2() {
        return freq2;
    }

    public void setFreq2(String freq2) {
        this.freq2 = freq2;
    }

    public String getFreq3() {
        return freq3;
    }

    public void setFreq3(String freq3) {
        this.freq3 = freq3;
    }

    public String getFreqt() {
        return freqt;
    }

    public void setFreqt(String freqt) {
        this.freqt = freqt;
    }

    public String getGwAddr() {
        return gwAddr;
    }

    public void setGwAddr(String gwAddr) {
        this.gwAddr = gwAddr;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getIpType() {
        return ipType;
    }

    public void setIpType(String ipType) {
        this.ipType = ipType;
    }

    /**
     * The irms fields for phases 1 to 3 are the fifth DataEntity argument in getDataByPhase.
     */
    public String getIrms1() {
        return irms1;
    }

    public void setIrms1(String irms1) {
        this.irms1 = irms1;
    }

    public String getIrms2() {
        return irms2;
    }

    public void setIrms2(String irms2) {
        this.irms2 = irms2;
    }

    public String getIrms3() {
        return irms3;
    }

    public void setIrms3(String irms3) {
        this.irms3 = irms3;
    }

    public String getIrmst() {
        return irmst;
    }

    public void setIrmst(String irmst) {
        this.irmst = irmst;
    }

    public String getKeyEnc() {
        return keyEnc;
    }

    public void setKeyEnc(String keyEnc) {
        this.keyEnc = keyEnc;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    /**
     * Second pair over measuresRefresh, without the s in the method name. Writing through it
     * overwrites what setMeasuresRefresh stored and the reverse.
     */
    public String getMeasureRefresh() {
        return measuresRefresh;
    }

    public void setMeasureRefresh(String measuresRefresh) {
        this.measuresRefresh = measuresRefresh;
    }

    public String getPac1() {
        return pac1;
    }

    public void setPac1(String pac1) {
        this.pac1 = pac1;
    }

    public String getPac2() {
        return pac2;
    }

    public void setPac2(String pac2) {
        this.pac2 = pac2;
    }

    public String getPac3() {
        return pac3;
    }

    public void setPac3(String pac3) {
        this.pac3 = pac3;
    }

    public String getPact() {
        return pact;
    }

    public void setPact(String pact) {
        this.pact = pact;
    }

    public String getPap1() {
        return pap1;
    }

    public void setPap1(String pap1) {
        this.pap1 = pap1;
    }

    public String getPap2() {
        return pap2;
    }

    public void setPap2(String pap2) {
        this.pap2 = pap2;
    }

    public String getPap3() {
        return pap3;
    }

    public void setPap3(String pap3) {
        this.pap3 = pap3;
    }

    public String getPapt() {
        return papt;
    }

    public void setPapt(String papt) {
        this.papt = papt;
    }

    /**
     * The preac fields are stored exactly as received, minus sign included; only getDataByPhase
     * strips the sign, and only on the copy it passes to DataEntity.
     */
    public String getPreac1() {
        return preac1;
    }

    public void setPreac1(String preac1) {
        this.preac1 = preac1;
    }

    public String getPreac2() {
        return preac2;
    }

    public void setPreac2(String preac2) {
        this.preac2 = preac2;
    }

    public String getPreac3() {
        return preac3;
    }

    public void setPreac3(String preac3) {
        this.preac3 = preac3;
    }

    public String getPreact() {
        return preact;
    }

    public void setPreact(String preact) {
        this.preact = preact;
    }

    public String getPrimaryDNS() {
        return primaryDNS;
    }

    public void setPrimaryDNS(String primaryDNS) {
        this.primaryDNS = primaryDNS;
    }

    /**
     * Second pair over secondaryDNS with the name spelled as shown. It shares storage with
     * getSecondaryDNS and setSecondaryDNS.
     */
    public String getSecondayDNS() {
        return this.secondaryDNS;
    }

    public void setSecondayDNS(String secondaryDNS) {
        this.secondaryDNS = secondaryDNS;
    }

    /**
     * For an instance filled from XML, setPhasesSequence is the only way this field gets a value,
     * because the XML framework skips it.
     */
    public String getPhasesSequence() {
        return phasesSequence;
    }

    public void setPhasesSequence(String phasesSequence) {
        this.phasesSequence = phasesSequence;
    }

    public String getSecurKey() {
        return this.securKey;
    }

    public void setSecurKey(String securKey) {
        this.securKey = securKey;
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServerIpResolved() {
        return this.serverIpResolved;
    }

    public void setServerIpResolved(String serverIpResolved) {
        this.serverIpResolved = serverIpResolved;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    /**
     * The vrms fields for phases 1 to 3 are the twelfth DataEntity argument in getDataByPhase,
     * right after the two preac slots.
     */
    public String getVrms1() {
        return vrms1;
    }

    public void setVrms1(String vrms1) {
        this.vrms1 = vrms1;
    }

    public String getVrms2() {
        return vrms2;
    }

    public void setVrms2(String vrms2) {
        this.vrms2 = vrms2;
    }

    public String getVrms3() {
        return vrms3;
    }

    public void setVrms3(String vrms3) {
        this.vrms3 = vrms3;
    }

    public String getVrmst() {
        return vrmst;
    }

    public void setVrmst(String vrmst) {
        this.vrmst = vrmst;
    }

    public String getApnCode() {
        return apnCode;
    }

    public void setApnCode(String apnCode) {
        this.apnCode = apnCode;
    }

    /**
     * enablesqrt is the second-to-last string in the Parcel layout, just before connectionType.
     */
    public String getEnablesqrt() {
        return enablesqrt;
    }

    public void setEnablesqrt(String enablesqrt) {
        this.enablesqrt = enablesqrt;
    }

    /**
     * Return an entity with the measures for the given phase:
     * 1 maps to phase 2, 2 maps to phase 3 and any other value maps to phase 1.
     * @param phase
     * @return
     */
    public DataEntity getDataByPhase(int phase) {
        // Every switch branch assigns this, so the method never returns null. The individual
        // values passed in may still be null.
        DataEntity dataEntity;

        // Each branch builds a DataEntity from one phase's fields. It picks between two
        // constructor calls that differ only in the tenth and eleventh arguments, where exactly
        // one of the two holds the preac value and the other gets null.
        switch (phase) {

            // Argument 1 selects the fields with suffix 2 and the fase2 group.
            case 1:
                // Double.valueOf parses the string, and a non-numeric value throws
                // NumberFormatException out of this method. For example, "4.5" passes and goes
                // unchanged into the eleventh argument with null in the tenth. "-4.5" fails and
                // becomes "4.5" in the tenth argument with null in the eleventh. A null preac2
                // skips parsing and reaches the else branch, where both slots end up null.
                if (preac2 != null && Double.valueOf(preac2) >= 0)
                    dataEntity = new DataEntity(eac2, pac2, pap2, freq2, irms2, DateUtils.getCurrentFormattedDate(), fpot2, ereactc2, ereactl2, null, preac2, vrms2, fase2_thd_tot_V, fase2_thd_fun_V, fase2_thd_ar3_V, fase2_thd_ar5_V, fase2_thd_ar7_V, fase2_thd_ar9_V, fase2_thd_total, fase2_thd_fund, fase2_thd_ar3, fase2_thd_ar5, fase2_thd_ar7, fase2_thd_ar9);
                else
                    dataEntity = new DataEntity(eac2, pac2, pap2, freq2, irms2, DateUtils.getCurrentFormattedDate(), fpot2, ereactc2, ereactl2, convertToPositive(preac2), null, vrms2, fase2_thd_tot_V, fase2_thd_fun_V, fase2_thd_ar3_V, fase2_thd_ar5_V, fase2_thd_ar7_V, fase2_thd_ar9_V, fase2_thd_total, fase2_thd_fund, fase2_thd_ar3, fase2_thd_ar5, fase2_thd_ar7, fase2_thd_ar9 );
                // Without the break, control would fall through into case 2 and replace this
                // result with phase-3 values.
                break;
            // Argument 2 selects the fields with suffix 3 and the fase3 group, with the same preac
            // sign test as case 1.
            case 2:
                // Same parsing and sign rule as case 1, applied to preac3. Null skips the parse,
                // and non-numeric text throws NumberFormatException.
                if (preac3 != null && Double.valueOf(preac3) >= 0)
                    dataEntity = new DataEntity(eac3, pac3, pap3, freq3, irms3, DateUtils.getCurrentFormattedDate(), fpot3, ereactc3, ereactl3, null, preac3, vrms3, fase3_thd_tot_V, fase3_thd_fun_V, fase3_thd_ar3_V, fase3_thd_ar5_V, fase3_thd_ar7_V, fase3_thd_ar9_V, fase3_thd_total, fase3_thd_fund, fase3_thd_ar3, fase3_thd_ar5, fase3_thd_ar7, fase3_thd_ar9);
                else
                    dataEntity = new DataEntity(eac3, pac3, pap3, freq3, irms3, DateUtils.getCurrentFormattedDate(), fpot3, ereactc3, ereactl3, convertToPositive(preac3), null, vrms3, fase3_thd_tot_V, fase3_thd_fun_V, fase3_thd_ar3_V, fase3_thd_ar5_V, fase3_thd_ar7_V, fase3_thd_ar9_V, fase3_thd_total, fase3_thd_fund, fase3_thd_ar3, fase3_thd_ar5, fase3_thd_ar7, fase3_thd_ar9);
                break;
            // Every value other than 1 and 2 lands here, including 0, 3 and PHASE_TOTAL (-1). All
            // of them produce the phase-1 readings and the fase1 group.
            default:
                // Same sign rule on preac1. For example, "-0.75" goes to the else branch and
                // DataEntity receives "0.75" as its tenth argument.
                if (preac1 != null && Double.valueOf(preac1) >= 0)
                    dataEntity = new DataEntity(eac1, pac1, pap1, freq1, irms1, DateUtils.getCurrentFormattedDate(), fpot1, ereactc1, ereactl1, null, preac1, vrms1, fase1_thd_tot_V, fase1_thd_fun_V, fase1_thd_ar3_V, fase1_thd_ar5_V, fase1_thd_ar7_V, fase1_thd_ar9_V, fase1_thd_total, fase1_thd_fund, fase1_thd_ar3, fase1_thd_ar5, fase1_thd_ar7, fase1_thd_ar9 );
                else
                    dataEntity = new DataEntity(eac1, pac1, pap1, freq1, irms1, DateUtils.getCurrentFormattedDate(), fpot1, ereactc1, ereactl1, convertToPositive(preac1), null, vrms1, fase1_thd_tot_V, fase1_thd_fun_V, fase1_thd_ar3_V, fase1_thd_ar5_V, fase1_thd_ar7_V, fase1_thd_ar9_V, fase1_thd_total, fase1_thd_fund, fase1_thd_ar3, fase1_thd_ar5, fase1_thd_ar7, fase1_thd_ar9 );
                break;
        }

        // The date argument in each branch comes from DateUtils.getCurrentFormattedDate at call
        // time, so two calls for the same phase can differ in that value even with unchanged
        // fields.
        return dataEntity;
    }

    // Drops the leading sign character of a negative value
    private String convertToPositive(String num) {
        // Null passes straight through. This is how a null preac value arrives in the else branch
        // of getDataByPhase and leaves both preac slots null.
        if (num != null) {
            // Removes the first character without checking what it is, so "-12.3" becomes "12.3".
            // In getDataByPhase only non-null values that failed the >= 0 test reach this call.
            return num.substring(1, num.length());
        } else {
            return null;
        }
    }

    /**
     * Returns the literal -1, the same value as PHASE_TOTAL. Passing either to getDataByPhase
     * gives phase-1 data.
     */
    public static int getPhaseTotal() {
        return -1;
    }

    /**
     * Zero tells Android the Parcel carries no special objects such as file descriptors; every
     * value written is a string or a byte.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each String in declaration order up to connectionType, then dhcp as a byte. The
     * Parcel constructor reads in this exact sequence. spiFlashId, ss and angle1 to angle3 are
     * left out, so they do not survive the trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.measuresRefresh);
        dest.writeString(this.model);
        dest.writeString(this.appRefresh);
        dest.writeString(this.HDataSaveRefresh);
        dest.writeString(this.networkType);
        dest.writeString(this.softVersion);
        dest.writeString(this.ipType);
        dest.writeString(this.ipAddr);
        dest.writeString(this.gwAddr);
        dest.writeString(this.subnetMask);
        dest.writeString(this.primaryDNS);
        dest.writeString(this.secondaryDNS);
        dest.writeString(this.macAddr);
        dest.writeString(this.ssid);
        dest.writeString(this.keyEnc);
        dest.writeString(this.keyType);
        // Written even though the XML framework skips this field, so a value set through
        // setPhasesSequence is kept across a Parcel.
        dest.writeString(this.phasesSequence);
        dest.writeString(this.securKey);
        dest.writeString(this.serverIp);
        dest.writeString(this.serverIpResolved);
        dest.writeString(this.serverPort);
        dest.writeString(this.vrms1);
        dest.writeString(this.vrms2);
        dest.writeString(this.vrms3);
        dest.writeString(this.vrmst);
        dest.writeString(this.irms1);
        dest.writeString(this.irms2);
        dest.writeString(this.irms3);
        dest.writeString(this.irmst);
        dest.writeString(this.pap1);
        dest.writeString(this.pap2);
        dest.writeString(this.pap3);
        dest.writeString(this.papt);
        dest.writeString(this.pac1);
        dest.writeString(this.pac2);
        dest.writeString(this.pac3);
        dest.writeString(this.pact);
        dest.writeString(this.preac1);
        dest.writeString(this.preac2);
        dest.writeString(this.preac3);
        dest.writeString(this.preact);
        dest.writeString(this.freq1);
        dest.writeString(this.freq2);
        dest.writeString(this.freq3);
        dest.writeString(this.freqt);
        dest.writeString(this.fpot1);
        dest.writeString(this.fpot2);
        dest.writeString(this.fpot3);
        dest.writeString(this.fpott);
        dest.writeString(this.eac1);
        dest.writeString(this.eac2);
        dest.writeString(this.eac3);
        dest.writeString(this.eact);
        dest.writeString(this.ereac1);
        dest.writeString(this.ereac2);
        dest.writeString(this.ereac3);
        dest.writeString(this.ereact);
        dest.writeString(this.ereactl1);
        dest.writeString(this.ereactl2);
        dest.writeString(this.ereactl3);
        dest.writeString(this.ereactlt);
        dest.writeString(this.ereactc1);
        dest.writeString(this.ereactc2);
        dest.writeString(this.ereactc3);
        dest.writeString(this.ereactct);
        // The fase groups go out phase by phase, and within each phase the plain fields come
        // before the _V fields, mirroring the reads in the Parcel constructor.
        dest.writeString(this.fase1_thd_total);
        dest.writeString(this.fase1_thd_fund);
        dest.writeString(this.fase1_thd_ar3);
        dest.writeString(this.fase1_thd_ar5);
        dest.writeString(this.fase1_thd_ar7);
        dest.writeString(this.fase1_thd_ar9);
        dest.writeString(this.fase1_thd_tot_V);
        dest.writeString(this.fase1_thd_fun_V);
        dest.writeString(this.fase1_thd_ar3_V);
        dest.writeString(this.fase1_thd_ar5_V);
        dest.writeString(this.fase1_thd_ar7_V);
        dest.writeString(this.fase1_thd_ar9_V);
        dest.writeString(this.fase2_thd_total);
        dest.writeString(this.fase2_thd_fund);
        dest.writeString(this.fase2_thd_ar3);
        dest.writeString(this.fase2_thd_ar5);
        dest.writeString(this.fase2_thd_ar7);
        dest.writeString(this.fase2_thd_ar9);
        dest.writeString(this.fase2_thd_tot_V);
        dest.writeString(this.fase2_thd_fun_V);
        dest.writeString(this.fase2_thd_ar3_V);
        dest.writeString(this.fase2_thd_ar5_V);
        dest.writeString(this.fase2_thd_ar7_V);
        dest.writeString(this.fase2_thd_ar9_V);
        dest.writeString(this.fase3_thd_total);
        dest.writeString(this.fase3_thd_fund);
        dest.writeString(this.fase3_thd_ar3);
        dest.writeString(this.fase3_thd_ar5);
        dest.writeString(this.fase3_thd_ar7);
        dest.writeString(this.fase3_thd_ar9);
        dest.writeString(this.fase3_thd_tot_V);
        dest.writeString(this.fase3_thd_fun_V);
        dest.writeString(this.fase3_thd_ar3_V);
        dest.writeString(this.fase3_thd_ar5_V);
        dest.writeString(this.fase3_thd_ar7_V);
        dest.writeString(this.fase3_thd_ar9_V);
        dest.writeString(this.ispCode);
        dest.writeString(this.scale);
        dest.writeString(this.harmonics);
        dest.writeString(this.leapThreshold);
        dest.writeString(this.clampsModel);
        dest.writeString(this.apnCode);
        dest.writeString(this.enablesqrt);
        // The last String written; keep any new parceled field in the same position here and in
        // the Parcel constructor.
        dest.writeString(this.connectionType);
        // One byte, 1 for true and 0 for false, read back with a non-zero test.
        dest.writeByte(dhcp ? (byte) 1 : (byte) 0);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel. Renaming it or making it non-static would break that lookup.
     */
    public static final Parcelable.Creator<WiBeeeDevice> CREATOR = new Parcelable.Creator<WiBeeeDevice>() {
        // Hands the Parcel to the protected constructor, which reads the fields in writeToParcel
        // order.
        public WiBeeeDevice createFromParcel(Parcel source) {
            return new WiBeeeDevice(source);
        }

        // Returns an array of the requested length with every slot null; Android fills it when
        // unparceling arrays of this type.
        public WiBeeeDevice[] newArray(int size) {
            return new WiBeeeDevice[size];
        }
    };
}
