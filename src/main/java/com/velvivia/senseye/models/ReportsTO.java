/*
 * Server answer holding the result status and the user's Report list; unknown JSON keys are
 * skipped, and a missing list stays null rather than empty.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.common.Report;

import java.util.List;

/**
 * The reports generated for the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportsTO {

    private Meta meta;
    private List<Report> reports;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<Report> getReports() {
        return reports;
    }

    public void setReports(List<Report> reports) {
        this.reports = reports;
    }
}
