/*
 * Holds a dashboard's settings plus a Meta block, bound from JSON by Jackson. Both the outer class
 * and the nested entity skip JSON properties they do not know. The nested entity carries identity,
 * billing, location, time zone, linked dashboard ids and pricing values. All of these are filled
 * through setters, and only part of them has getters.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;

import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing the binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardSettingsTO {

    private DashboardSettingsEntity dashboard;
    private Meta meta;

    public void setDashboard(DashboardSettingsEntity dashboard) {
        this.dashboard = dashboard;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public DashboardSettingsEntity getDashboard() {
        return dashboard;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Also skips unknown properties on its own, so extra keys inside the dashboard object do not
     * fail the binding.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DashboardSettingsEntity {


        private String id;
        /**
         * Kept as a string, so callers must parse it before doing any date or day arithmetic.
         */
        private String billingDay;
        private String description;
        private String name;
        private String target;
        /**
         * Primitive doubles, so a coordinate missing from the JSON stays 0.0 instead of becoming
         * null.
         */
        private double latitude;
        /**
         * Jackson takes the property name from the setter setLongitud, so the bound JSON key is
         * "longitud"; renaming the setter changes the key it binds to.
         */
        private double longitud;
        private String timezone;
        /**
         * Stays null when the JSON has no such list, so readers must check for null before
         * iterating.
         */
        private List<String> dashboardsIds;
        private String type;
        /**
         * These pricing values are primitive doubles and default to 0.0 when they are absent from
         * the JSON.
         */
        private double pricekWh;
        private double tax;
        private double otherTax;
        private double otherCosts;
        private double costPowerDay;
        /**
         * Kept as a string, unlike the numeric pricing fields above.
         */
        private String contractedPower;

        public void setType(String type) {
            this.type = type;
        }

        public void setPricekWh(double pricekWh) {
            this.pricekWh = pricekWh;
        }

        public void setTax(double tax) {
            this.tax = tax;
        }

        public void setOtherTax(double otherTax) {
            this.otherTax = otherTax;
        }

        public void setOtherCosts(double otherCosts) {
            this.otherCosts = otherCosts;
        }

        public void setCostPowerDay(double costPowerDay) {
            this.costPowerDay = costPowerDay;
        }

        public void setContractedPower(String contractedPower) {
            this.contractedPower = contractedPower;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setBillingDay(String billingDay) {
            this.billingDay = billingDay;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitud(double longitud) {
            this.longitud = longitud;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void setDashboardsIds(List<String> dashboardsIds) {
            this.dashboardsIds = dashboardsIds;
        }

        public String getId() {
            return id;
        }

        public String getBillingDay() {
            return billingDay;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public String getTarget() {
            return target;
        }


        public String getTimezone() {
            return timezone;
        }

        public List<String> getDashboardsIds() {
            return dashboardsIds;
        }
    }
}
