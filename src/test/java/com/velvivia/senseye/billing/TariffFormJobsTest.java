/*
 * Exercises the tariff form in two ways: entering a new tariff for the Main panel dashboard, which
 * has none, through EditTariffActivity, and editing Home's tariff through
 * EditExistingTariffActivity. Each test opens the form from the main screen and builds the form
 * activity from the captured Intent. It then fills the WBFormRow fields, saves through the menu
 * and hands the result back to MainActivity with receiveResult. The refreshed supply card's Intent
 * extras then show what was saved. Period rows are found through the frPeriod view inside each
 * child of a section.
 */
package com.velvivia.senseye.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.view.activities.EditExistingTariffActivity_;
import com.velvivia.senseye.view.activities.EditTariffActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.components.WBFormRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.velvivia.senseye.billing.BillingScreens.HOME;
import static com.velvivia.senseye.billing.BillingScreens.MAIN_PANEL;
import static com.velvivia.senseye.billing.BillingScreens.card;
import static com.velvivia.senseye.billing.BillingScreens.cards;
import static com.velvivia.senseye.billing.BillingScreens.choose;
import static com.velvivia.senseye.billing.BillingScreens.next;
import static com.velvivia.senseye.billing.BillingScreens.openBilling;
import static com.velvivia.senseye.billing.BillingScreens.page;
import static com.velvivia.senseye.billing.BillingScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting a tariff on a billing dashboard without one, and editing the tariff of one that has it,
 * from the billing dashboards of the main screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TariffFormJobsTest {

    private Context app;

    /**
     * Each test gets a freshly started server from StandIns and a signed-in user; tearDown stops
     * the server again.
     */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void newTariffIsSavedAndTheDashboardThenShowsItsBilling() throws Exception {
        MainActivity main = openBilling();
        // Clicks Main panel's empty-results area and returns the Intent started for result, which
        // is later answered with it.
        Intent request = openNewTariffForm(main);
        Activity form = Robolectric.buildActivity(EditTariffActivity_.class, request).setup().get();
        // Country 0 and tariff 1; the supply Intent later reports 2.0TD, so that is the tariff
        // these two indexes pick.
        chooseCountryAndTariff(form, 0, 1);
        // Puts the same value in every period row of a section, for example 4.6 in each
        // contracted-power row.
        fill(form, "4.6", "0.08", "0.2");
        row(form, R.id.electric_tax).setContent("5.11");
        row(form, R.id.rental_price).setContent("0.5");
        row(form, R.id.taxes).setContent("21");
        row(form, R.id.billingDay).setContent("5");

        shadowOf(form).clickMenuItem(R.id.action_save);
        // The form finishes only once the save has gone through, so the test waits on isFinishing
        // before reading the result code.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Robolectric does not pass the form's result back to MainActivity, so it is delivered by
        // hand with the same request Intent. Main panel is then expected to show billing cards.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        RecyclerView cards = cards(main, MAIN_PANEL);
        // Card 1 is the supply card; its Intent extras carry the saved tariff id and electric tax.
        card(cards, 1).itemView.performClick();
        Intent supply = next(main);
        assertEquals("2.0TD", supply.getStringExtra("idtariff extra"));
        assertEquals("5.11", supply.getStringExtra("electax extra"));
    }

    @Test
    public void formRefusesMissingFieldsAWrongBillingDayTooLittleContractedPowerAndAFormerCountrysTariff() throws Exception {
        Activity form = Robolectric.buildActivity(EditTariffActivity_.class, openNewTariffForm(openBilling())).setup().get();

        // Saving an empty form is refused with missing_obligatory_fields.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.missing_obligatory_fields), ShadowToast.getTextOfLatestToast());

        chooseCountryAndTariff(form, 0, 1);
        fill(form, "4.6", "0.08", "0.2");
        row(form, R.id.electric_tax).setContent("5.11");
        row(form, R.id.rental_price).setContent("0.5");
        row(form, R.id.taxes).setContent("21");
        // Every field except the billing day is filled, so the refusal is valid_day.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.valid_day), ShadowToast.getTextOfLatestToast());

        row(form, R.id.billingDay).setContent("5");
        // 2.0TD asks for at least 1 kW of contracted power.
        period(form, R.id.power_contractor_periods, 1).setContent("0.5");
        // Too little contracted power is reported with the same missing_obligatory_fields message,
        // not with a message of its own.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.missing_obligatory_fields), ShadowToast.getTextOfLatestToast());

        // Choosing another country drops the tariff chosen for the former one.
        period(form, R.id.power_contractor_periods, 1).setContent("4.6");
        // The power is made valid again first, so once country 1 is chosen the only thing left
        // missing is the dropped tariff.
        form.findViewById(R.id.country_container).performClick();
        choose(1);
        // The earlier toast has the same text, so it is cleared to prove this save raised a new
        // one.
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.missing_obligatory_fields), ShadowToast.getTextOfLatestToast());
        // A refused save leaves the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void existingTariffOpensFilledAndItsChangesShowInTheNextBillingView() throws Exception {
        MainActivity main = openBilling();
        // Waits until Home's cards have loaded before the edit menu is used.
        cards(main, HOME);
        shadowOf(main).clickMenuItem(R.id.action_edit_billing);
        // The request is kept so it can be answered with receiveResult after the form is saved.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditExistingTariffActivity_.class.getName(), request.intent.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(EditExistingTariffActivity_.class, request.intent).setup().get();
        // The form fills itself after its own fetch; three energy period rows show that the fetch
        // is done.
        waitFor(() -> periods(form, R.id.energy_price_periods).size() == 3);
        assertEquals("Spain", text(form, R.id.tv_countrytariff));
        assertEquals("2.0TD", text(form, R.id.tvTariffSelected));
        assertEquals(List.of("5.75", "5.75"), periods(form, R.id.power_contractor_periods));
        assertEquals(List.of("0.0817", "0.0035"), periods(form, R.id.power_price_periods));
        assertEquals(List.of("0.2300", "0.1600", "0.1200"), periods(form, R.id.energy_price_periods));
        // The electric tax appears as a bare number with three decimals, with no percent sign,
        // unlike on the supply screen.
        assertEquals("5.113", row(form, R.id.electric_tax).getText());
        assertEquals("0.81", row(form, R.id.rental_price).getText());
        assertEquals("21", row(form, R.id.taxes).getText());
        assertEquals("1", row(form, R.id.billingDay).getText());

        row(form, R.id.electric_tax).setContent("6.2");
        // Only energy period 0 is changed, and only the electric tax is checked afterwards.
        period(form, R.id.energy_price_periods, 0).setContent("0.25");
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // Each poll reopens the supply card and consumes its started Intent, until the extras
        // carry the new 6.2.
        waitFor(() -> {
            card(cards(main, HOME), 1).itemView.performClick();
            Intent supply = next(main);
            return "6.2".equals(supply.getStringExtra("electax extra"));
        });
    }

    /**
     * Waits until Main panel's empty-results view is visible, clicks it, and checks that the
     * Intent started for result targets EditTariffActivity.
     */
    private static Intent openNewTariffForm(MainActivity main) throws Exception {
        waitFor(() -> page(main, MAIN_PANEL) != null
                && page(main, MAIN_PANEL).getView().findViewById(R.id.empty_results_container).getVisibility() == View.VISIBLE);
        page(main, MAIN_PANEL).getView().findViewById(R.id.empty_results_container).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EditTariffActivity_.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /**
     * The country and tariff rows are clicked again on every poll until the latest dialog is
     * showing. choose() then picks by zero-based index.
     */
    private static void chooseCountryAndTariff(Activity form, int country, int tariff) throws Exception {
        LinearLayout periods = form.findViewById(R.id.energy_price_periods);
        waitFor(() -> {
            form.findViewById(R.id.country_container).performClick();
            return !form.isFinishing() && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
        });
        choose(country);
        waitFor(() -> {
            form.findViewById(R.id.tariff_container).performClick();
            return org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
        });
        choose(tariff);
        // Choosing a tariff is expected to add its period rows to the form.
        assertTrue(periods.getChildCount() > 0);
    }

    /** Fills every period row of the three sections with the same value each. */
    private static void fill(Activity form, String contracted, String power, String energy) {
        fillAll(form.findViewById(R.id.power_contractor_periods), contracted);
        fillAll(form.findViewById(R.id.power_price_periods), power);
        fillAll(form.findViewById(R.id.energy_price_periods), energy);
    }

    /**
     * Each child of the section is a period row whose field is the WBFormRow with id frPeriod.
     */
    private static void fillAll(LinearLayout rows, String value) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((WBFormRow) rows.getChildAt(i).findViewById(R.id.frPeriod)).setContent(value);
        }
    }

    /**
     * Returns row i of a section, counting from zero; index 1 of power_contractor_periods is the
     * second contracted-power period.
     */
    private static WBFormRow period(Activity form, int section, int i) {
        return ((LinearLayout) form.findViewById(section)).getChildAt(i).findViewById(R.id.frPeriod);
    }

    /**
     * Reads every period row of a section, in order, as the text of its WBFormRow.
     */
    private static List<String> periods(Activity form, int section) {
        LinearLayout rows = form.findViewById(section);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(((WBFormRow) rows.getChildAt(i).findViewById(R.id.frPeriod)).getText());
        }
        return values;
    }

    /**
     * These form fields are WBFormRow views that carry the given ids themselves.
     */
    private static WBFormRow row(Activity form, int id) {
        return form.findViewById(id);
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
