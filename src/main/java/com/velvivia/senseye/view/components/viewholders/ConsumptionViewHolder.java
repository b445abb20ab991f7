/*
 * Binds cost, CO2 and consumption figures into one row or section, and lets callers toggle its CO2
 * views and change its cost unit and icon. setupCurrentMonthConsumption reads the three monthly
 * strings from a DashboardDetailTO. setupItemContent picks one set of dashboard strings according
 * to a ConsumptionType and writes title, cost, CO2 and consumption in one pass. Both paths divide
 * the CO2 figure by 1000 before formatting, and both pass numeric strings through
 * Double.parseDouble, so a non-numeric value throws NumberFormatException.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.ConsumptionType;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;

public class ConsumptionViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView tvTitle;
    private TextView tvCost;
    private TextView tvConsumptionValue;
    private TextView tvCo2;
    private TextView tvCo2Unit;
    private TextView tvCostUnit;
    private ImageView icCo2;
    private ImageView icCost;
    private ImageView icCostUnit;

    public ConsumptionViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvCost = (TextView) rootView.findViewById(R.id.tv_cost);
        tvCostUnit = (TextView) rootView.findViewById(R.id.tv_cost_unit);
        tvCo2 = (TextView) rootView.findViewById(R.id.tv_co2);
        tvCo2Unit = (TextView) rootView.findViewById(R.id.tv_co2_unit);
        tvConsumptionValue = (TextView) rootView.findViewById(R.id.tv_consumption_value);
        icCo2 = (ImageView) rootView.findViewById(R.id.ic_co2);
        icCost = (ImageView) rootView.findViewById(R.id.ic_cost);
        icCostUnit = (ImageView) rootView.findViewById(R.id.ic_cost_unit);
    }

    /**
     * method used to bind cost/consumption/co2 data to current month section
     * @param dashboardDetailTO object containing dashboard information
     */
    public void setupCurrentMonthConsumption(DashboardDetailTO dashboardDetailTO){
        // Each of the three figures is written only when its string is non-empty. A missing value
        // leaves whatever text the view held before, for example from an earlier bind of a
        // recycled holder.
        if (!StringUtils.isEmptyOrNull(dashboardDetailTO.getDashboard().getMonthlyCost())) {
            Double cost = Double.parseDouble(dashboardDetailTO.getDashboard().getMonthlyCost());
            tvCost.setText(UIUtils.getFormattedDoubleValueText(cost));
        }
        if (!StringUtils.isEmptyOrNull(dashboardDetailTO.getDashboard().getMonthlyCO2())) {
            // The CO2 string is scaled down before display: for example "2500" parses to 2500.0
            // and is shown as the formatted text of 2.5.
            Double co2 = Double.parseDouble(dashboardDetailTO.getDashboard().getMonthlyCO2()) / 1000;
            tvCo2.setText(UIUtils.getFormattedDoubleValueText(co2));
        }
        if (!StringUtils.isEmptyOrNull(dashboardDetailTO.getDashboard().getMonthlyEnergyConsumption())) {
            Double consumption = Double.parseDouble(dashboardDetailTO.getDashboard().getMonthlyEnergyConsumption());
            tvConsumptionValue.setText(UIUtils.getFormattedDoubleValueText(consumption));
        }
    }

    /**
     * method used to bind cost/consumption/co2 data to billing section
     * @param context a Context instance
     * @param dashboard object containing dashboard information
     * @param cnsmptnType the kind of consumption to be shown
     */
    public void setupItemContent(Context context, Dashboard dashboard, ConsumptionType cnsmptnType) {
        String title = "";
        String cost = "";
        String co2 = "";
        String consumption = "";
        // Every branch assigns the title and consumption. Cost and co2 start as empty strings, so
        // the TARGET branch, which never assigns co2, writes an empty CO2 text into views it has
        // just hidden. Values with no case of their own fall to the default branch and show the
        // current month.
        switch (cnsmptnType) {
            case LAST_MONTH:
                setCo2Visibility(View.VISIBLE);
                title = context.getString(R.string.last_month_upper);
                cost = UIUtils.getFormattedDoubleValueText(dashboard.getMonthlyCostPrevious());
                // The previous-month CO2 string must hold a number here, since it is parsed and
                // divided by 1000 without an emptiness check. The result is turned back into a
                // String for the formatter.
                co2 = UIUtils.getFormattedDoubleValueText(String.valueOf(Double.parseDouble(dashboard.getMonthlyCO2Previous()) / 1000));
                consumption = UIUtils.getFormattedDoubleValueText(dashboard.getMonthlyEnergyPrevious());
                break;
            case PREVISION:
                setCo2Visibility(View.VISIBLE);
                title = context.getString(R.string.prevision_upper);
                cost = UIUtils.getFormattedDoubleValueText(dashboard.getMonthlyCostPrevision());
                co2 = UIUtils.getFormattedDoubleValueText(String.valueOf(Double.parseDouble(dashboard.getMonthlyCO2Prevision()) / 1000));
                consumption = UIUtils.getFormattedDoubleValueText(dashboard.getMonthlyEnergyPrevision());
                break;
            case TARGET:
                // TARGET is the only branch that hides the CO2 views and swaps the cost unit to a
                // percent sign with the target drawable. The cost slot then shows the target
                // prevision with a sign prefix, for example "12.5" becomes "+ " followed by the
                // formatted 12.5.
                setCo2Visibility(View.GONE);
                setCostUnitAndIcon("%", R.drawable.img_target);
                title = context.getString(R.string.target_upper);
                cost = getIncrementPrefix(dashboard.getTargetPrevison()) + UIUtils.getFormattedDoubleValueText(dashboard.getTargetPrevison());
                consumption = UIUtils.getFormattedDoubleValueText(dashboard.getTarget());
                break;
            default:
                setCo2Visibility(View.VISIBLE);
                title = context.getString(R.string.current_month_upper);
                cost = UIUtils.getFormattedDoubleValueText(dashboard.getMonthlyCost());
                co2 = UIUtils.getFormattedDoubleValueText(String.valueOf(Double.parseDouble(dashboard.getMonthlyCO2()) / 1000));
                consumption = UIUtils.getFormattedDoubleValueText(dashboard.getMonthlyEnergyConsumption());
                break;

        }
        tvTitle.setText(title);
        tvCost.setText(cost);
        tvCo2.setText(co2);
        tvConsumptionValue.setText(consumption);
    }

    /**
     * method used to add a clickEvent to the view
     * @param onClickListener OnClickListener instance
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }

    /**
     * method used to hide/show all co2 info in the current view
     * @param visibility the visibility value to be applied
     */
    public void setCo2Visibility(int visibility) {
        icCo2.setVisibility(visibility);
        tvCo2.setVisibility(visibility);
        tvCo2Unit.setVisibility(visibility);
    }

    /**
     * method used to set the cost unit text and the cost icon, hiding the cost unit icon
     * @param currency the unit text to be shown
     * @param imageResource the drawable to be used as cost icon
     */
    public void setCostUnitAndIcon(String currency, int imageResource) {
        icCostUnit.setVisibility(View.GONE);
        tvCostUnit.setText(currency);
        icCost.setImageResource(imageResource);
    }

    /**
     * Returns "- " for a negative number and "+ " for zero or a positive one. A null or empty
     * input returns an empty string, so an absent target gets no sign.
     */
    private String getIncrementPrefix(String target) {
        String result = "";
        if (!StringUtils.isEmptyOrNull(target)) {
            result = Double.parseDouble(target) < 0 ? "- " : "+ ";
        }
        return result;
    }
}
