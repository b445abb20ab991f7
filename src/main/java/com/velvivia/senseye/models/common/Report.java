/*
 * Describes one generated report as Jackson fills it from the server reply, ignoring unknown keys.
 * Unlike several sibling models it does not implement Parcelable.
 */
package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A generated report: its name, generation date, the download path on the server and the
 * dashboard it covers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Report {

    private String name;
    private String dateOfGeneration;
    private String url;
    /**
     * A nested object that Jackson builds from the JSON object under the dashboard key.
     */
    private DashboardMinimal dashboard;

    public Report() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateOfGeneration() {
        return dateOfGeneration;
    }

    public void setDateOfGeneration(String dateOfGeneration) {
        this.dateOfGeneration = dateOfGeneration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DashboardMinimal getDashboard() {
        return dashboard;
    }

    public void setDashboard(DashboardMinimal dashboard) {
        this.dashboard = dashboard;
    }
}
