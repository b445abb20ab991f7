/*
 * Carries one dashboard entry read from JSON, ignoring unknown properties: identity and type
 * strings, monthly energy, cost and CO2 figures with prevision and previous counterparts, series
 * of ConsumptionCosts and ConsumptionPower, member Device entries and firmware data, nearly all
 * held as strings. Helper checks derive state from these strings: isTurnedOn reads powerStatus,
 * while isGroup, isTriphasic and isGround read type, and isTriphasic also walks the member devices
 * for a group. As a Parcelable, writeToParcel flattens it field by field and the Parcel
 * constructor rebuilds it, so both must keep one identical sequence. It acts as a CoreEntity
 * through getEntityId and getName.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.CoreEntity;
import com.velvivia.senseye.models.enums.DeviceType;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Dashboard implements Parcelable, CoreEntity {

    /**
     * Android calls createFromParcel to rebuild a Dashboard from the sequence written by
     * writeToParcel, and newArray to allocate arrays of null slots.
     */
    public static final Parcelable.Creator<Dashboard> CREATOR = new Parcelable.Creator<Dashboard>() {
        public Dashboard createFromParcel(Parcel source) {
            return new Dashboard(source);
        }

        public Dashboard[] newArray(int size) {
            return new Dashboard[size];
        }
    };
    private String idDashboard;
    private String idDevice;
    private String description;
    private String id;
    private String type;
    private String name;
    private String order;
    private String status;
    private String lastUpdate;
    private String monthlyEnergyConsumption;
    private String monthlyCost;
    private String monthlyCO2;
    private String monthlyEnergyPrevision;
    private String monthlyCostPrevision;
    private String monthlyCO2Prevision;
    private String monthlyEnergyPrevious;
    private String monthlyCostPrevious;
    private String monthlyCO2Previous;
    private String target;
    private String targetPrevison;
    /**
     * The only list flattened with writeList rather than writeTypedList, which changes how a null
     * value comes back from a Parcel.
     */
    private List<ConsumptionCosts> lastYearMonthlyConsumption;
    private List<ConsumptionPower> lastDayQuarterPower;
    private String lastActivePower;
    private String lastIrms;
    private String lastDateDataUpdated;
    /**
     * Shared by two accessor pairs: setDevices and setList both assign it, and getDevices and
     * getList both return this same reference.
     */
    private List<Device> list;
    private String billingDay;
    private String timezone;
    private String firmware;
    /**
     * Primitive, so it stays false until set; it crosses a Parcel as a single byte.
     */
    private boolean needsUpdateFirmware;
    private NewFirmwareInfo newFirmware;
    /**
     * Defaults to "0", so a freshly built instance reports isTurnedOn as false until a status is
     * assigned.
     */
    private String powerStatus = "0";

    private String latitude;
    private String longitud;

    private String lastSignalIntensity;
    private String lastGroundResistance;

    private List<ConsumptionPower> lastDayQuarterGround;
    private List<ConsumptionPower> lastDayQuarterSignal;

    /**
     * Jackson uses this no-argument constructor to instantiate the class before filling its
     * properties.
     */
    public Dashboard() {
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(final String longitud) {
        this.longitud = longitud;
    }

    public NewFirmwareInfo getNewFirmware() {
        return newFirmware;
    }

    public void setNewFirmware(final NewFirmwareInfo newFirmware) {
        this.newFirmware = newFirmware;
    }

    public boolean isNeedsUpdateFirmware() {
        return needsUpdateFirmware;
    }

    public void setNeedsUpdateFirmware(final boolean needsUpdateFirmware) {
        this.needsUpdateFirmware = needsUpdateFirmware;
    }

    public String getIdDevice() {
        return idDevice;
    }

    /**
     * The parameter spelled iddevice is stored in idDevice.
     */
    public void setIdDevice(final String iddevice) {
        this.idDevice = iddevice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getIdDashboard() {
        return idDashboard;
    }

    public void setIdDashboard(final String idDashboard) {
        this.idDashboard = idDashboard;
    }

    public void setLastYearMonthlyConsumption(final List<ConsumptionCosts> lastYearMonthlyConsumption) {
        this.lastYearMonthlyConsumption = lastYearMonthlyConsumption;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setLastDayQuarterPower(final List<ConsumptionPower> lastDayQuarterPower) {
        this.lastDayQuarterPower = lastDayQuarterPower;
    }

    public void setLastUpdate(final String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setTargetPrevison(final String targetPrevison) {
        this.targetPrevison = targetPrevison;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setMonthlyCost(final String monthlyCost) {
        this.monthlyCost = monthlyCost;
    }

    public void setMonthlyCO2Previous(final String monthlyCO2Previous) {
        this.monthlyCO2Previous = monthlyCO2Previous;
    }

    public void setMonthlyCostPrevious(final String monthlyCostPrevious) {
        this.monthlyCostPrevious = monthlyCostPrevious;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setMonthlyCO2Prevision(final String monthlyCO2Prevision) {
        this.monthlyCO2Prevision = monthlyCO2Prevision;
    }

    public void setOrder(final String order) {
        this.order = order;
    }

    public void setMonthlyCO2(final String monthlyCO2) {
        this.monthlyCO2 = monthlyCO2;
    }

    public void setLastIrms(final String lastIrms) {
        this.lastIrms = lastIrms;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setMonthlyEnergyPrevious(final String monthlyEnergyPrevious) {
        this.monthlyEnergyPrevious = monthlyEnergyPrevious;
    }

    public void setTarget(final String target) {
        this.target = target;
    }

    public void setMonthlyEnergyConsumption(final String monthlyEnergyConsumption) {
        this.monthlyEnergyConsumption = monthlyEnergyConsumption;
    }

    public void setMonthlyEnergyPrevision(final String monthlyEnergyPrevision) {
        this.monthlyEnergyPrevision = monthlyEnergyPrevision;
    }

    public void setDevices(final List<Device> list) {
        this.list = list;
    }

    public void setMonthlyCostPrevision(final String monthlyCostPrevision) {
        this.monthlyCostPrevision = monthlyCostPrevision;
    }

    public void setLastDateDataUpdated(final String lastDateDataUpdated) {
        this.lastDateDataUpdated = lastDateDataUpdated;
    }

    public void setLastActivePower(final String lastActivePower) {
        this.lastActivePower = lastActivePower;
    }

    public List<ConsumptionCosts> getLastYearMonthlyConsumption() {
        return lastYearMonthlyConsumption;
    }

    public String getStatus() {
        return status;
    }

    public List<ConsumptionPower> getLastDayQuarterPower() {
        return lastDayQuarterPower;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getTargetPrevison() {
        return targetPrevison;
    }

    public String getType() {
        return type;
    }

    public String getMonthlyCost() {
        return monthlyCost;
    }

    public String getMonthlyCO2Previous() {
        return monthlyCO2Previous;
    }

    public String getMonthlyCostPrevious() {
        return monthlyCostPrevious;
    }

    public String getId() {
        return id;
    }

    public String getMonthlyCO2Prevision() {
        return monthlyCO2Prevision;
    }

    public String getOrder() {
        return order;
    }

    public String getMonthlyCO2() {
        return monthlyCO2;
    }

    /**
     * CoreEntity identity comes from idDashboard, not from id or idDevice.
     */
    @Override
    public String getEntityId() {
        return idDashboard;
    }

    public String getLastIrms() {
        return lastIrms;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getMonthlyEnergyPrevious() {
        return monthlyEnergyPrevious;
    }

    public String getTarget() {
        return target;
    }

    public String getMonthlyEnergyConsumption() {
        return monthlyEnergyConsumption;
    }

    public String getMonthlyEnergyPrevision() {
        return monthlyEnergyPrevision;
    }

    public List<Device> getDevices() {
        return list;
    }

    public String getMonthlyCostPrevision() {
        return monthlyCostPrevision;
    }

    public String getLastDateDataUpdated() {
        return lastDateDataUpdated;
    }

    public String getLastActivePower() {
        return lastActivePower;
    }

    public String getBillingDay() {
        return billingDay;
    }

    public void setBillingDay(final String billingDay) {
        this.billingDay = billingDay;
    }

    public List<Device> getList() {
        return list;
    }

    public void setList(final List<Device> list) {
        this.list = list;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(final String timezone) {
        this.timezone = timezone;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(final String firmware) {
        this.firmware = firmware;
    }

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(final String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public List<ConsumptionPower> getLastDayQuarterGround() {
        return lastDayQuarterGround;
    }

    public void setLastDayQuarterGround(final List<ConsumptionPower> lastDayQuarterGround) {
        this.lastDayQuarterGround = lastDayQuarterGround;
    }

    public List<ConsumptionPower> getLastDayQuarterSignal() {
        return lastDayQuarterSignal;
    }

    public void setLastDayQuarterSignal(final List<ConsumptionPower> lastDayQuarterSignal) {
        this.lastDayQuarterSignal = lastDayQuarterSignal;
    }

    public String getLastGroundResistance() {
        return lastGroundResistance;
    }

    public void setLastGroundResistance(String lastGroundResistance) {
        this.lastGroundResistance = lastGroundResistance;
    }

    public String getLastSignalIntensity() {
        return lastSignalIntensity;
    }

    public void setLastSignalIntensity(final String lastSignalIntensity) {
        this.lastSignalIntensity = lastSignalIntensity;
    }

    /**
     * Only the exact string "1" counts as on; null, "0", "" and " 1" all give false. The null
     * check runs first so that equals is never called on null.
     */
    public boolean isTurnedOn() {
        return powerStatus != null && powerStatus.equals("1");
    }

    /**
     * Delegates to DeviceType.GROUP.hasCode with the raw type string.
     */
    public boolean isGroup() {
        return DeviceType.GROUP.hasCode(getType());
    }

    /**
     * For a group, the result is true when at least one member's type is something other than "3",
     * "5" or "6", and the loop does not stop early. Example: member types "3" and "7" give true,
     * "3" and "5" give false, and an empty list gives false. For a group, the list and each member
     * type must be non-null, since size and equals are called on them. Any other type returns the
     * negation of DeviceType.isMonofasic.
     */
    public boolean isTriphasic() {
        if (isGroup()) {
            List<Device> deviceList = getList();
            boolean triphasic = false;
            for (int i = 0; i < deviceList.size(); i++) {
                if (!deviceList.get(i).getType().equals("3") &&
                        !deviceList.get(i).getType().equals("5") &&
                        !deviceList.get(i).getType().equals("6")) {
                    triphasic = true;
                }
            }
            return triphasic;
        } else {
            return !DeviceType.isMonofasic(getType());

        }
    }

    public boolean isGround() {
        // Exact match on "14". type must be non-null here because equals is called on it.
        return getType().equals("14");
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the flattened contents.
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor, which reads each value back by
     * position. Adding, removing or moving a field here needs the same change there. The order is
     * not the declaration order: for example, description follows type, and lastGroundResistance
     * precedes lastSignalIntensity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idDashboard);
        dest.writeString(this.idDevice);
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.description);
        dest.writeString(this.name);
        dest.writeString(this.order);
        dest.writeString(this.status);
        dest.writeString(this.lastUpdate);
        dest.writeString(this.monthlyEnergyConsumption);
        dest.writeString(this.monthlyCost);
        dest.writeString(this.monthlyCO2);
        dest.writeString(this.monthlyEnergyPrevision);
        dest.writeString(this.monthlyCostPrevision);
        dest.writeString(this.monthlyCO2Prevision);
        dest.writeString(this.monthlyEnergyPrevious);
        dest.writeString(this.monthlyCostPrevious);
        dest.writeString(this.monthlyCO2Previous);
        dest.writeString(this.target);
        dest.writeString(this.targetPrevison);
        // writeList writes each element through writeValue, tagged with its class name, so reading
        // it back needs a class loader.
        dest.writeList(this.lastYearMonthlyConsumption);
        // writeTypedList writes a count, -1 for a null list, followed by each element's own
        // writeToParcel output with no class names, so the reader must supply
        // ConsumptionPower.CREATOR.
        dest.writeTypedList(this.lastDayQuarterPower);
        dest.writeString(this.lastActivePower);
        dest.writeString(this.lastIrms);
        dest.writeString(this.lastDateDataUpdated);
        dest.writeTypedList(this.list);
        dest.writeString(this.billingDay);
        dest.writeString(this.timezone);
        dest.writeString(this.firmware);
        // Stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.needsUpdateFirmware ? (byte) 1 : (byte) 0);
        // writeParcelable records the NewFirmwareInfo class name before its contents, and writes a
        // null marker when the field is null.
        dest.writeParcelable(this.newFirmware, flags);
        dest.writeString(this.powerStatus);
        dest.writeString(this.latitude);
        dest.writeString(this.longitud);
        dest.writeString(this.lastGroundResistance);
        dest.writeString(this.lastSignalIntensity);
        dest.writeTypedList(this.lastDayQuarterGround);
        dest.writeTypedList(this.lastDayQuarterSignal);
    }

    /**
     * Reads values in exactly writeToParcel's order. A mismatch would shift every later field onto
     * the wrong data.
     */
    protected Dashboard(Parcel in) {
        this.idDashboard = in.readString();
        this.idDevice = in.readString();
        this.id = in.readString();
        this.type = in.readString();
        this.description = in.readString();
        this.name = in.readString();
        this.order = in.readString();
        this.status = in.readString();
        this.lastUpdate = in.readString();
        this.monthlyEnergyConsumption = in.readString();
        this.monthlyCost = in.readString();
        this.monthlyCO2 = in.readString();
        this.monthlyEnergyPrevision = in.readString();
        this.monthlyCostPrevision = in.readString();
        this.monthlyCO2Prevision = in.readString();
        this.monthlyEnergyPrevious = in.readString();
        this.monthlyCostPrevious = in.readString();
        this.monthlyCO2Previous = in.readString();
        this.target = in.readString();
        this.targetPrevison = in.readString();
        // readList appends into an existing list, so an empty ArrayList is created first. When a
        // null list was written, its -1 count adds nothing, so the field ends up as an empty list
        // rather than null.
        this.lastYearMonthlyConsumption = new ArrayList<ConsumptionCosts>();
        // Dashboard's class loader resolves the class names that writeList stored for the
        // ConsumptionCosts elements.
        in.readList(this.lastYearMonthlyConsumption, getClass().getClassLoader());
        // createTypedArrayList returns null when a null list was written, so unlike
        // lastYearMonthlyConsumption this field can come back null.
        this.lastDayQuarterPower = in.createTypedArrayList(ConsumptionPower.CREATOR);
        this.lastActivePower = in.readString();
        this.lastIrms = in.readString();
        this.lastDateDataUpdated = in.readString();
        // Member devices are rebuilt through Device.CREATOR, and the same null rule applies.
        this.list = in.createTypedArrayList(Device.CREATOR);
        this.billingDay = in.readString();
        this.timezone = in.readString();
        this.firmware = in.readString();
        // Any non-zero byte reads as true.
        this.needsUpdateFirmware = in.readByte() != 0;
        // NewFirmwareInfo's class loader resolves the class name recorded by writeParcelable; the
        // result is null if null was written.
        this.newFirmware = in.readParcelable(NewFirmwareInfo.class.getClassLoader());
        // Overwrites the "0" default with whatever was written, so a null status stays null after
        // the round trip.
        this.powerStatus = in.readString();
        this.latitude = in.readString();
        this.longitud = in.readString();
        this.lastGroundResistance = in.readString();
        this.lastSignalIntensity = in.readString();
        // The ground series is read before the signal series, matching the last two writes.
        this.lastDayQuarterGround = in.createTypedArrayList(ConsumptionPower.CREATOR);
        this.lastDayQuarterSignal = in.createTypedArrayList(ConsumptionPower.CREATOR);
    }

}
