/*
 * Wires GraphicsActivity to its layout through AndroidAnnotations. onCreate installs a
 * per-instance OnViewChangedNotifier while the superclass initialises. setContentView then
 * inflates activity_graphics and fires onViewChanged, which binds every view field, attaches the
 * period and coach-mark click handlers, and finally calls initActivity. The data-loading and chart
 * methods are overridden to hand the superclass implementation to BackgroundExecutor, so callers
 * return at once and the work runs off the calling thread. IntentBuilder_ builds intents for this
 * class and starts it from an activity, a fragment or a plain context.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;
import com.velvivia.senseye.view.components.WBTextView;

import java.util.Calendar;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GraphicsActivity_
    extends GraphicsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate. Every setContentView overload notifies it,
     * so the view fields are rebound and the handlers reattached whenever the content view is
     * replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one while init_ and the
        // superclass onCreate run, so the registration in init_ lands here. The previous notifier
        // is put back right after, so registrations made later do not reach this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. It notifies onViewChangedNotifier_, which calls
        // onViewChanged on this activity, so this class assigns no view field before this call,
        // including during super.onCreate.
        setContentView(R.layout.activity_graphics);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic return lets onViewChanged look up each id and cast it to the declared field
        // type. An id absent from the current layout yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the new hierarchy is already attached when
        // onViewChanged searches it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for starting this screen. The Fragment overload keeps the fragment so that a
     * result is delivered to it.
     */
    public static GraphicsActivity_.IntentBuilder_ intent(Context context) {
        return new GraphicsActivity_.IntentBuilder_(context);
    }

    public static GraphicsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new GraphicsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds every view field by id. If the layout holds a different view type under one of
        // these ids, the cast throws ClassCastException here.
        cmContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.cm_container));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        powerChart = ((ChartView) hasViews.internalFindViewById(R.id.power_chart));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        chartContent = ((FrameLayout) hasViews.internalFindViewById(R.id.chart_content));
        detailChartPeriodText = ((WBTextView) hasViews.internalFindViewById(R.id.detail_chart_period_text));
        detailChartPhase1 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase1));
        detailChartPhase2 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase2));
        detailChartPhase3 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase3));
        detailChartPhase4 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase4));
        detailChartPhase5 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase5));
        detailChartPhase6 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase6));
        detailChartPhase7 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase7));
        detailChartPhase8 = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phase8));
        detail_chart_phase1_lbl = ((WBTextView) hasViews.internalFindViewById(R.id.detail_chart_phase1_lbl));
        detail_chart_phase2_lbl = ((WBTextView) hasViews.internalFindViewById(R.id.detail_chart_phase2_lbl));
        detail_chart_phase3_lbl = ((WBTextView) hasViews.internalFindViewById(R.id.detail_chart_phase3_lbl));
        detailChartPhasetotal = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_chart_phasetotal));
        lastText = ((WBTextView) hasViews.internalFindViewById(R.id.graphics_activity_last_text));
        dayText = ((WBTextView) hasViews.internalFindViewById(R.id.graphics_activity_day_text));
        weekText = ((WBTextView) hasViews.internalFindViewById(R.id.graphics_activity_week_text));
        monthText = ((WBTextView) hasViews.internalFindViewById(R.id.graphics_activity_month_text));
        yearText = ((WBTextView) hasViews.internalFindViewById(R.id.graphics_activity_year_text));
        periodText = ((WBTextView) hasViews.internalFindViewById(R.id.graphics_activity_period_text));
        // Assigned without a cast, as a plain View.
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        allContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.all_container));
        circlePhase1 = ((ImageView) hasViews.internalFindViewById(R.id.circle_phase1));
        circlePhase2 = ((ImageView) hasViews.internalFindViewById(R.id.circle_phase2));
        circlePhase3 = ((ImageView) hasViews.internalFindViewById(R.id.circle_phase3));
        icPhaseTotal = ((ImageView) hasViews.internalFindViewById(R.id.ic_phase_total));
        llCrosshairContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.crosshair_container));
        // Each listener is attached only if its view exists in the inflated layout. A layout
        // without one of these ids skips that handler instead of failing.
        if (cmContainer != null) {
            cmContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GraphicsActivity_.this.onClickCoachMarksContainer();
                }

            });
        }
        if (lastText != null) {
            lastText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each period selector forwards to its matching superclass handler and ignores
                    // the clicked view itself.
                    GraphicsActivity_.this.lastBtnClick();
                }

            });
        }
        if (dayText != null) {
            dayText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GraphicsActivity_.this.dayBtnClick();
                }

            });
        }
        if (weekText != null) {
            weekText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GraphicsActivity_.this.weekBtnClick();
                }

            });
        }
        if (monthText != null) {
            monthText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GraphicsActivity_.this.monthBtnClick();
                }

            });
        }
        if (yearText != null) {
            yearText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GraphicsActivity_.this.yearBtnClick();
                }

            });
        }
        if (periodText != null) {
            periodText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GraphicsActivity_.this.periodBtnClick();
                }

            });
        }
        // Runs last, once every field above is bound and every listener attached, so initActivity
        // can rely on them.
        initActivity();
    }

    @Override
    void getMeasureTypeAndSetTitle() {
        // Runs the superclass work on BackgroundExecutor and returns immediately. The caller gets
        // no result or completion signal from this method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraphicsActivity_.super.getMeasureTypeAndSetTitle();
                } catch (Throwable e) {
                    // Exceptions thrown in the worker are handed to the process's default
                    // uncaught-exception handler, with the worker thread as their source, instead
                    // of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getMeasuresTri(final Calendar dateIni, final Calendar dateEnd, final int measureType, final int specificMeasure) {
        // The Calendar arguments are captured by reference, not copied. A caller that changes
        // dateIni or dateEnd before the task runs changes the range the superclass works with.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraphicsActivity_.super.getMeasuresTri(dateIni, dateEnd, measureType, specificMeasure);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getMonoMeasures(final Calendar dateIni, final Calendar dateEnd, final int measureType, final int specificMeasure) {
        // Uses the same background handoff as getMeasuresTri, with the same by-reference capture
        // of both Calendars.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraphicsActivity_.super.getMonoMeasures(dateIni, dateEnd, measureType, specificMeasure);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void drawChart(final List<? extends DeviceSingleMeasure> chartData) {
        // chartData is passed on as the same list object. The caller must not modify it while the
        // background call may still be reading it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraphicsActivity_.super.drawChart(chartData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Typed builder for intents that target GraphicsActivity_. Extras and options collect in the
     * inherited intent and lastOptions until a start method is called.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GraphicsActivity_.IntentBuilder_>
    {

        /**
         * Non-null only when the builder was created from a Fragment. It then takes priority in
         * startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GraphicsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's host activity, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), GraphicsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three cases. A fragment starts the activity itself, without lastOptions. An Activity
            // context starts it for a result with lastOptions. Any other context, such as an
            // application context, uses a plain startActivity, so requestCode and lastOptions are
            // dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the same context for follow-up calls after the start.
            return new PostActivityStarter(context);
        }

    }

}
