package com.velvivia.senseye.detailchart;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.Series;
import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.view.activities.GraphicsActivity;
import com.velvivia.senseye.view.activities.GraphicsActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.components.viewholders.PowerConsumptionViewHolder;
import com.velvivia.senseye.view.fragments.DashboardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail chart, opened by tapping a dashboard's power chart, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailChartJobsTest {

    private Context app;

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
    public void powerChartTapOpensTheDayOfReadings() throws Exception {
        GraphicsActivity detail = openDetailChart();
        ChartView chart = detail.findViewById(R.id.power_chart);
        waitFor(() -> chart.getShinobiChart().getSeries().size() > 0);
        for (Object o : chart.getShinobiChart().getSeries()) {
            Series<?> s = (Series<?>) o;
            System.out.println("series " + s.getTitle() + " " + s.getDataAdapter().size() + " " + (s.getDataAdapter().size() > 0 ? s.getDataAdapter().get(0).getX() + ".." + s.getDataAdapter().get(s.getDataAdapter().size() - 1).getX() : ""));
        }
        System.out.println("title " + ((android.widget.TextView) detail.findViewById(R.id.toolbar_title)).getText() + " period " + ((android.widget.TextView) detail.findViewById(R.id.detail_chart_period_text)).getText());
    }

    private GraphicsActivity openDetailChart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        final RecyclerView[] cards = new RecyclerView[1];
        waitFor(() -> {
            Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (f instanceof DashboardFragment && f.getView() != null
                        && "1".equals(f.getArguments().getString("ARG_DASHBOARD_ID"))) {
                    cards[0] = f.getView().findViewById(R.id.recycler_view);
                }
            }
            return cards[0] != null && cards[0].getAdapter() != null && cards[0].getChildCount() > 0;
        });
        ChartView power = null;
        for (int i = 0; i < cards[0].getAdapter().getItemCount() && power == null; i++) {
            cards[0].scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards[0].findViewHolderForAdapterPosition(i);
            if (holder instanceof PowerConsumptionViewHolder) {
                power = holder.itemView.findViewById(R.id.power_consumption_chart);
            }
        }
        tap(power);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GraphicsActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GraphicsActivity_.class, intent).setup().get();
    }

    private static void tap(View view) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
