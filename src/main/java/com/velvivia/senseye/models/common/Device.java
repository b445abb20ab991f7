/*
 * Carries one device's settings, location, billing and cost values as text, along with its linked
 * dashboards and thresholds. Jackson binds it through the no-argument constructor and setters,
 * skipping unknown JSON keys, and Android moves it between components as a Parcelable.
 * writeToParcel and the protected Parcel constructor must walk all 28 fields in the same order,
 * which follows declaration order. As a CoreEntity it reports idDashboard, not id, as its entity
 * id.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.CoreEntity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Parcelable, CoreEntity {

    /**
     * Numeric-looking values such as latitude, pricekWh, tax and contractedPower are kept as
     * strings. Nothing in this class parses or checks them, so empty, null or malformed text
     * passes through unchanged.
     */
    private String ip;
    private String otherCosts;
    private String contractedPower;
    private String timezone;
    private String locationDescription;
    private String latitude;
    private String costPowerDay;
    private String pricekWh;
    private String tax;
    private String otherTax;
    /**
     * Both lists are parcelled element by element through each element type's own writeToParcel
     * and CREATOR. A null list stays null rather than becoming empty.
     */
    private List<DashboardMinimal> dashboards;
    private List<Threshold> thresholdsList;
    private String mac;
    private String target;
    private String name;
    private String billingDay;
    private String id;
    private String longitude;
    private String type;
    /**
     * This is separate from id and from the ids inside dashboards, and it is the value getEntityId
     * returns.
     */
    private String idDashboard;
    private String status;
    private String monthlyEnergyConsumption;
    private String percentOfDashboard;
    private String firmware;
    /**
     * The only primitive field, so it is false when the JSON lacks it or the setter is never
     * called. It travels through a Parcel as a single byte.
     */
    private boolean needsUpdateFirmware;

    /**
     * Per-phase cost entries as a list of strings. writeStringList and createStringArrayList keep
     * a null list as null.
     */
    private List<String> costs_by_phase;
    private String totalCost;

    private String surface;

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public List<Threshold> getThresholdsList() {
        return thresholdsList;
    }

    public void setThresholdsList(List<Threshold> thresholdsList) {
        this.thresholdsList = thresholdsList;
    }

    public List<String> getCosts_by_phase() {
        return costs_by_phase;
    }

    public void setCosts_by_phase(List<String> costs_by_phase) {
        this.costs_by_phase = costs_by_phase;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * Jackson needs this constructor to create the object before calling the setters. Every field
     * starts null except needsUpdateFirmware, which starts false.
     */
    public Device() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMonthlyEnergyConsumption() {
        return monthlyEnergyConsumption;
    }

    public void setMonthlyEnergyConsumption(String monthlyEnergyConsumption) {
        this.monthlyEnergyConsumption = monthlyEnergyConsumption;
    }

    public String getPercentOfDashboard() {
        return percentOfDashboard;
    }

    public void setPercentOfDashboard(String percentOfDashboard) {
        this.percentOfDashboard = percentOfDashboard;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIdDashboard() {
        return idDashboard;
    }

    public void setIdDashboard(String idDashboard) {
        this.idDashboard = idDashboard;
    }

    public void setOtherCosts(String otherCosts) {
        this.otherCosts = otherCosts;
    }

    public void setContractedPower(String contractedPower) {
        this.contractedPower = contractedPower;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setCostPowerDay(String costPowerDay) {
        this.costPowerDay = costPowerDay;
    }

    public void setPricekWh(String pricekWh) {
        this.pricekWh = pricekWh;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setOtherTax(String otherTax) {
        this.otherTax = otherTax;
    }

    /**
     * Stores the caller's list reference as is, so later changes made through that reference show
     * up in getDashboards.
     */
    public void setDashboards(List<DashboardMinimal> dashboards) {
        this.dashboards = dashboards;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBillingDay(String billingDay) {
        this.billingDay = billingDay;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOtherCosts() {
        return otherCosts;
    }

    public String getContractedPower() {
        return contractedPower;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getCostPowerDay() {
        return costPowerDay;
    }

    public String getPricekWh() {
        return pricekWh;
    }

    public String getTax() {
        return tax;
    }

    public String getOtherTax() {
        return otherTax;
    }

    public List<DashboardMinimal> getDashboards() {
        return dashboards;
    }

    public String getMac() {
        return mac;
    }

    public String getTarget() {
        return target;
    }

    /**
     * The entity id comes from idDashboard, not from id. Two devices with equal idDashboard report
     * equal entity ids even when their id values differ.
     */
    @Override
    public String getEntityId() {
        return idDashboard;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getBillingDay() {
        return billingDay;
    }

    public String getId() {
        return id;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isNeedsUpdateFirmware() {
        return needsUpdateFirmware;
    }

    public void setNeedsUpdateFirmware(boolean needsUpdateFirmware) {
        this.needsUpdateFirmware = needsUpdateFirmware;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write must match the read at the same position in Device(Parcel). A field added
        // here but not there, or at a different position, makes every later field read from the
        // wrong slot.
        dest.writeString(this.ip);
        dest.writeString(this.otherCosts);
        dest.writeString(this.contractedPower);
        dest.writeString(this.timezone);
        dest.writeString(this.locationDescription);
        dest.writeString(this.latitude);
        dest.writeString(this.costPowerDay);
        dest.writeString(this.pricekWh);
        dest.writeString(this.tax);
        dest.writeString(this.otherTax);
        dest.writeTypedList(this.dashboards);
        dest.writeTypedList(this.thresholdsList);
        dest.writeString(this.mac);
        dest.writeString(this.target);
        dest.writeString(this.name);
        dest.writeString(this.billingDay);
        dest.writeString(this.id);
        dest.writeString(this.longitude);
        dest.writeString(this.type);
        dest.writeString(this.idDashboard);
        dest.writeString(this.status);
        dest.writeString(this.monthlyEnergyConsumption);
        dest.writeString(this.percentOfDashboard);
        dest.writeString(this.firmware);
        // A boolean has no direct string form here, so it is sent as a byte. true writes 1 and
        // false writes 0, and the constructor treats any non-zero byte as true.
        dest.writeByte(this.needsUpdateFirmware ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.costs_by_phase);
        dest.writeString(this.totalCost);
        dest.writeString(this.surface);
    }

    /**
     * Rebuilds a Device by reading the fields in exactly the order writeToParcel wrote them.
     * CREATOR.createFromParcel calls it.
     */
    protected Device(Parcel in) {
        this.ip = in.readString();
        this.otherCosts = in.readString();
        this.contractedPower = in.readString();
        this.timezone = in.readString();
        this.locationDescription = in.readString();
        this.latitude = in.readString();
        this.costPowerDay = in.readString();
        this.pricekWh = in.readString();
        this.tax = in.readString();
        this.otherTax = in.readString();
        // createTypedArrayList uses DashboardMinimal.CREATOR here, and Threshold.CREATOR on the
        // next line, to build each element. It returns null when a null list was written.
        this.dashboards = in.createTypedArrayList(DashboardMinimal.CREATOR);
        this.thresholdsList = in.createTypedArrayList(Threshold.CREATOR);
        this.mac = in.readString();
        this.target = in.readString();
        this.name = in.readString();
        this.billingDay = in.readString();
        this.id = in.readString();
        this.longitude = in.readString();
        this.type = in.readString();
        this.idDashboard = in.readString();
        this.status = in.readString();
        this.monthlyEnergyConsumption = in.readString();
        this.percentOfDashboard = in.readString();
        this.firmware = in.readString();
        // Example: a stored byte of 1 gives true and 0 gives false, which reverses the mapping in
        // writeToParcel.
        this.needsUpdateFirmware = in.readByte() != 0;
        this.costs_by_phase = in.createStringArrayList();
        this.totalCost = in.readString();
        this.surface = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild Device objects from a Parcel.
     * newArray allocates an array of nulls of the given size.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
