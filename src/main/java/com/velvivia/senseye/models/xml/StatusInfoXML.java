/*
 * Binds a "response" element holding three identical groups of measurements, one for each phase
 * numbered 1 to 3, and exposes every value through a getter and setter pair. Each group has six
 * plain values and six matching values with the suffix _V. Values stay as Strings exactly as
 * received, so any numeric parsing is left to callers. Because the root is non-strict, extra
 * elements in the response are ignored, while each listed element keeps Simple's default of being
 * required.
 */
package com.velvivia.senseye.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class StatusInfoXML {

    /**
     * The annotation name, not the field name, decides which element is read, so a field can be
     * renamed in code while its name attribute must keep matching the XML.
     */
    @Element(name="fase1_thd_total")
    String fase1_thd_total;
    /**
     * On a plain new StatusInfoXML() every field is null; only parsing or the setters fill them.
     */
    @Element(name="fase1_thd_fund")
    String fase1_thd_fund;
    @Element(name="fase1_thd_ar3")
    String fase1_thd_ar3;
    @Element(name="fase1_thd_ar5")
    String fase1_thd_ar5;
    @Element(name="fase1_thd_ar7")
    String fase1_thd_ar7;
    @Element(name="fase1_thd_ar9")
    String fase1_thd_ar9;

    /**
     * This _V group parallels the six fields above one for one: total, fund and the ar3 to ar9
     * entries, though the first two use the shorter tot and fun in their names.
     */
    @Element(name="fase1_thd_tot_V")
    String fase1_thd_tot_V;
    @Element(name="fase1_thd_fun_V")
    String fase1_thd_fun_V;
    @Element(name="fase1_thd_ar3_V")
    String fase1_thd_ar3_V;
    @Element(name="fase1_thd_ar5_V")
    String fase1_thd_ar5_V;
    @Element(name="fase1_thd_ar7_V")
    String fase1_thd_ar7_V;
    /**
     * Nothing links a plain value to its _V counterpart; updating fase1_thd_ar9 leaves
     * fase1_thd_ar9_V as it was.
     */
    @Element(name="fase1_thd_ar9_V")
    String fase1_thd_ar9_V;


    /**
     * Phase 2 repeats the phase 1 layout with the fase2 prefix; the three groups must stay in
     * step, because any element listed here but missing from the response makes parsing fail.
     */
    @Element(name="fase2_thd_total")
    String fase2_thd_total;
    @Element(name="fase2_thd_fund")
    String fase2_thd_fund;
    @Element(name="fase2_thd_ar3")
    String fase2_thd_ar3;
    @Element(name="fase2_thd_ar5")
    String fase2_thd_ar5;
    @Element(name="fase2_thd_ar7")
    String fase2_thd_ar7;
    @Element(name="fase2_thd_ar9")
    String fase2_thd_ar9;

    /**
     * Phase 2 _V values, in the same order as phase 1.
     */
    @Element(name="fase2_thd_tot_V")
    String fase2_thd_tot_V;
    @Element(name="fase2_thd_fun_V")
    String fase2_thd_fun_V;
    @Element(name="fase2_thd_ar3_V")
    String fase2_thd_ar3_V;
    @Element(name="fase2_thd_ar5_V")
    String fase2_thd_ar5_V;
    @Element(name="fase2_thd_ar7_V")
    String fase2_thd_ar7_V;
    @Element(name="fase2_thd_ar9_V")
    String fase2_thd_ar9_V;


    /**
     * Phase 3 repeats the layout again with the fase3 prefix.
     */
    @Element(name="fase3_thd_total")
    String fase3_thd_total;
    @Element(name="fase3_thd_fund")
    String fase3_thd_fund;
    @Element(name="fase3_thd_ar3")
    String fase3_thd_ar3;
    @Element(name="fase3_thd_ar5")
    String fase3_thd_ar5;
    @Element(name="fase3_thd_ar7")
    String fase3_thd_ar7;
    @Element(name="fase3_thd_ar9")
    String fase3_thd_ar9;

    /**
     * Phase 3 _V values, completing the twelve phase 3 fields.
     */
    @Element(name="fase3_thd_tot_V")
    String fase3_thd_tot_V;
    @Element(name="fase3_thd_fun_V")
    String fase3_thd_fun_V;
    @Element(name="fase3_thd_ar3_V")
    String fase3_thd_ar3_V;
    @Element(name="fase3_thd_ar5_V")
    String fase3_thd_ar5_V;
    @Element(name="fase3_thd_ar7_V")
    String fase3_thd_ar7_V;
    @Element(name="fase3_thd_ar9_V")
    String fase3_thd_ar9_V;

    /**
     * Accessors follow, one getter and one setter per field, grouped by phase in field order;
     * getter names keep the underscores of the field names, giving names such as
     * getFase1_thd_total.
     */
    public String getFase1_thd_total() {
        return fase1_thd_total;
    }

    /**
     * Setters store the argument as given with no checks, so null or non-numeric text is accepted
     * and later returned unchanged by the getter.
     */
    public void setFase1_thd_total(String fase1_thd_total) {
        this.fase1_thd_total = fase1_thd_total;
    }

    /**
     * Getters return the stored String reference directly; since Strings are immutable, callers
     * cannot alter the stored value through it.
     */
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

    /**
     * Phase 1 _V accessors follow the same pattern as the six pairs above.
     */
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
     * Phase 2 accessors; each reads or writes only its own field, so phases never share state.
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

    /**
     * A caller comparing phases, say ar3 on phase 1 and phase 2, must parse both Strings itself;
     * an empty or malformed value from the response is kept as it is.
     */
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

    /**
     * Phase 2 _V accessors.
     */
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
     * Phase 3 accessors, the last group of plain values.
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

    /**
     * Phase 3 _V accessors; the pair for ar9_V ends the class.
     */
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
}
