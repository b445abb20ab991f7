/*
 * Binds TestPortsFragment's views from the fragment_test_ports layout and changes where the checks
 * and their results run. onCreate registers this instance with its own view-change notifier, and
 * onViewCreated fires it so that onViewChanged looks up every view by id. onDestroyView clears
 * those fields again. Each testPort override hands the base check to BackgroundExecutor, and each
 * showImagesPort override posts the base method to the UI thread. Because performTestPorts calls
 * the checks virtually, these overrides are what actually run.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestPortsFragment_
    extends TestPortsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It receives the listener that init_ registers during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one so that init_ registers with it,
        // then restores the previous notifier so that other fragments being created are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when contentView_ is null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited onCreateView returns null here, so the layout is inflated below. A
        // superclass override that returned a view would be used instead.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_test_ports, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the old view tree and every bound field. onViewChanged binds them again when a
        // new view is created.
        contentView_ = null;
        testPortsContentLayout = null;
        tvTestStatus = null;
        testPorts8080ProgressBar = null;
        testPorts80ProgressBar = null;
        testPorts53ProgressBar = null;
        testPorts8080SuccessImg = null;
        testPorts8080FailureImg = null;
        testPorts80SuccessImg = null;
        testPorts80FailureImg = null;
        testPorts53SuccessImg = null;
        testPorts53FailureImg = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the listeners registered with this notifier, which is this
        // instance, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TestPortsFragment_.FragmentBuilder_ builder() {
        return new TestPortsFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, and a view of another type throws
        // ClassCastException.
        testPortsContentLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.test_ports_content_layout));
        tvTestStatus = ((WBTextView) hasViews.internalFindViewById(R.id.tv_test_status));
        testPorts8080ProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.test_ports_8080_progress_bar));
        testPorts80ProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.test_ports_80_progress_bar));
        testPorts53ProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.test_ports_53_progress_bar));
        testPorts8080SuccessImg = ((ImageView) hasViews.internalFindViewById(R.id.test_ports_8080_success_img));
        testPorts8080FailureImg = ((ImageView) hasViews.internalFindViewById(R.id.test_ports_8080_failure_img));
        testPorts80SuccessImg = ((ImageView) hasViews.internalFindViewById(R.id.test_ports_80_success_img));
        testPorts80FailureImg = ((ImageView) hasViews.internalFindViewById(R.id.test_ports_80_failure_img));
        testPorts53SuccessImg = ((ImageView) hasViews.internalFindViewById(R.id.test_ports_53_success_img));
        testPorts53FailureImg = ((ImageView) hasViews.internalFindViewById(R.id.test_ports_53_failure_img));
    }

    @Override
    void showImagesPort8080(final boolean success) {
        // The base method runs on the UI thread with no delay, because results come from
        // background threads and views may be changed only on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TestPortsFragment_.super.showImagesPort8080(success);
            }
        }, 0L);
    }

    @Override
    void showImagesPort80(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TestPortsFragment_.super.showImagesPort80(success);
            }
        }, 0L);
    }

    @Override
    void showImagesPort53(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TestPortsFragment_.super.showImagesPort53(success);
            }
        }, 0L);
    }

    @Override
    void testPort8080() {
        // Runs the base check on BackgroundExecutor with an empty id and serial and no delay, so
        // the blocking work stays off the main thread. Any Throwable is passed to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TestPortsFragment_.super.testPort8080();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void testPort80() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TestPortsFragment_.super.testPort80();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void testPort53() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TestPortsFragment_.super.testPort53();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TestPortsFragment_.FragmentBuilder_, TestPortsFragment>
    {


        @Override
        public TestPortsFragment build() {
            // Creates the annotated subclass with the arguments collected by the builder and
            // returns it as the base type.
            TestPortsFragment_ fragment_ = new TestPortsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
