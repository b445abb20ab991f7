/*
 * Subclass of ReadingsFragment that inflates the readings_fragment layout and assigns every view
 * field through the AndroidAnnotations view-change notifier. onCreate swaps in this fragment's own
 * notifier, registers the fragment as its listener and swaps the previous notifier back.
 * onCreateView inflates and keeps the root view, and onViewCreated then fires the notifier, which
 * calls onViewChanged to look up each field by id and finally run initFragment. onDestroyView
 * drops the root and every field again, and builder offers an alternative to newInstance for
 * creating instances with arguments.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Acts both as the view source (HasViews, through internalFindViewById) and as the listener that
 * receives the lookup callback.
 */
public final class ReadingsFragment_
        extends ReadingsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; listeners registered while it is the active notifier are called back
     * when onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout; null before onCreateView and after onDestroyView, which makes
     * internalFindViewById return null in those windows.
     */
    private View contentView_;

    public ReadingsFragment_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the active one and returns the one it
        // replaced, so the registration in init_ lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the listener is in place before the parent reads the arguments.
        super.onCreate(savedInstanceState);
        // Restores the previously active notifier so registrations made outside this fragment do
        // not end up on this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only inside the inflated root; the result is cast to whatever type the caller
     * expects without a check, so a mismatch surfaces as a ClassCastException at the caller's
     * cast.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the framework adds the returned view
        // itself.
        contentView_ = inflater.inflate(R.layout.readings_fragment, container, false);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root and every bound field after the parent has handled view destruction, so
        // the fragment holds no views while it has no layout. A later onCreateView and
        // onViewCreated pair binds fresh views.
        super.onDestroyView();
        contentView_ = null;
        pcPeriod1Layout = null;
        pcPeriod2Layout = null;
        pcPeriod3Layout = null;
        pcPeriod4Layout = null;
        pcPeriod5Layout = null;
        pcPeriod6Layout = null;
        pdPeriod1Layout = null;
        pdPeriod2Layout = null;
        pdPeriod3Layout = null;
        pdPeriod4Layout = null;
        pdPeriod5Layout = null;
        pdPeriod6Layout = null;
        piPeriod1Layout = null;
        piPeriod2Layout = null;
        piPeriod3Layout = null;
        piPeriod4Layout = null;
        piPeriod5Layout = null;
        piPeriod6Layout = null;
        cePeriod1Layout = null;
        cePeriod2Layout = null;
        cePeriod3Layout = null;
        cePeriod4Layout = null;
        cePeriod5Layout = null;
        cePeriod6Layout = null;
        crPeriod1Layout = null;
        crPeriod2Layout = null;
        crPeriod3Layout = null;
        crPeriod4Layout = null;
        crPeriod5Layout = null;
        crPeriod6Layout = null;
        consumptionReactive = null;
        tvPc1v = null;
        tvPc2v = null;
        tvPc3v = null;
        tvPc4v = null;
        tvPc5v = null;
        tvPc6v = null;
        tvPd1v = null;
        tvPd2v = null;
        tvPd3v = null;
        tvPd4v = null;
        tvPd5v = null;
        tvPd6v = null;
        tvPi1v = null;
        tvPi2v = null;
        tvPi3v = null;
        tvPi4v = null;
        tvPi5v = null;
        tvPi6v = null;
        tvCe1v = null;
        tvCe2v = null;
        tvCe3v = null;
        tvCe4v = null;
        tvCe5v = null;
        tvCe6v = null;
        tvCr1v = null;
        tvCr2v = null;
        tvCr3v = null;
        tvCr4v = null;
        tvCr5v = null;
        tvCr6v = null;
        tvTitlePI = null;
    }

    /**
     * Registers this fragment with whichever notifier is active at that moment, which onCreate
     * arranges to be its own.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fires the notifier only after the parent's handling, when contentView_ is already set,
        // so every lookup in onViewChanged has a root to search.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose build method produces a ReadingsFragment_ carrying the builder's
     * argument Bundle.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Looks up each field by its layout id through the HasViews source; an id absent from the
     * layout yields null. The casts expect LinearLayout or WBTextView and fail if the layout
     * declares another type.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        pcPeriod1Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pcPeriod1Layout);
        pcPeriod2Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pcPeriod2Layout);
        pcPeriod3Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pcPeriod3Layout);
        pcPeriod4Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pcPeriod4Layout);
        pcPeriod5Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pcPeriod5Layout);
        pcPeriod6Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pcPeriod6Layout);
        pdPeriod1Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pdPeriod1Layout);
        pdPeriod2Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pdPeriod2Layout);
        pdPeriod3Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pdPeriod3Layout);
        pdPeriod4Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pdPeriod4Layout);
        pdPeriod5Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pdPeriod5Layout);
        pdPeriod6Layout = (LinearLayout) hasViews.internalFindViewById(R.id.pdPeriod6Layout);
        piPeriod1Layout = (LinearLayout) hasViews.internalFindViewById(R.id.piPeriod1Layout);
        piPeriod2Layout = (LinearLayout) hasViews.internalFindViewById(R.id.piPeriod2Layout);
        piPeriod3Layout = (LinearLayout) hasViews.internalFindViewById(R.id.piPeriod3Layout);
        piPeriod4Layout = (LinearLayout) hasViews.internalFindViewById(R.id.piPeriod4Layout);
        piPeriod5Layout = (LinearLayout) hasViews.internalFindViewById(R.id.piPeriod5Layout);
        piPeriod6Layout = (LinearLayout) hasViews.internalFindViewById(R.id.piPeriod6Layout);
        cePeriod1Layout = (LinearLayout) hasViews.internalFindViewById(R.id.cePeriod1Layout);
        cePeriod2Layout = (LinearLayout) hasViews.internalFindViewById(R.id.cePeriod2Layout);
        cePeriod3Layout = (LinearLayout) hasViews.internalFindViewById(R.id.cePeriod3Layout);
        cePeriod4Layout = (LinearLayout) hasViews.internalFindViewById(R.id.cePeriod4Layout);
        cePeriod5Layout = (LinearLayout) hasViews.internalFindViewById(R.id.cePeriod5Layout);
        cePeriod6Layout = (LinearLayout) hasViews.internalFindViewById(R.id.cePeriod6Layout);
        crPeriod1Layout = (LinearLayout) hasViews.internalFindViewById(R.id.crPeriod1Layout);
        crPeriod2Layout = (LinearLayout) hasViews.internalFindViewById(R.id.crPeriod2Layout);
        crPeriod3Layout = (LinearLayout) hasViews.internalFindViewById(R.id.crPeriod3Layout);
        crPeriod4Layout = (LinearLayout) hasViews.internalFindViewById(R.id.crPeriod4Layout);
        crPeriod5Layout = (LinearLayout) hasViews.internalFindViewById(R.id.crPeriod5Layout);
        crPeriod6Layout = (LinearLayout) hasViews.internalFindViewById(R.id.crPeriod6Layout);
        consumptionReactive = (LinearLayout) hasViews.internalFindViewById(R.id.consumption_reactive);
        tvPc1v = (WBTextView) hasViews.internalFindViewById(R.id.tvPc1v);
        tvPc2v = (WBTextView) hasViews.internalFindViewById(R.id.tvPc2v);
        tvPc3v = (WBTextView) hasViews.internalFindViewById(R.id.tvPc3v);
        tvPc4v = (WBTextView) hasViews.internalFindViewById(R.id.tvPc4v);
        tvPc5v = (WBTextView) hasViews.internalFindViewById(R.id.tvPc5v);
        tvPc6v = (WBTextView) hasViews.internalFindViewById(R.id.tvPc6v);
        tvPd1v = (WBTextView) hasViews.internalFindViewById(R.id.tvPd1v);
        tvPd2v = (WBTextView) hasViews.internalFindViewById(R.id.tvPd2v);
        tvPd3v = (WBTextView) hasViews.internalFindViewById(R.id.tvPd3v);
        tvPd4v = (WBTextView) hasViews.internalFindViewById(R.id.tvPd4v);
        tvPd5v = (WBTextView) hasViews.internalFindViewById(R.id.tvPd5v);
        tvPd6v = (WBTextView) hasViews.internalFindViewById(R.id.tvPd6v);
        tvPi1v = (WBTextView) hasViews.internalFindViewById(R.id.tvPi1v);
        tvPi2v = (WBTextView) hasViews.internalFindViewById(R.id.tvPi2v);
        tvPi3v = (WBTextView) hasViews.internalFindViewById(R.id.tvPi3v);
        tvPi4v = (WBTextView) hasViews.internalFindViewById(R.id.tvPi4v);
        tvPi5v = (WBTextView) hasViews.internalFindViewById(R.id.tvPi5v);
        tvPi6v = (WBTextView) hasViews.internalFindViewById(R.id.tvPi6v);
        tvCe1v = (WBTextView) hasViews.internalFindViewById(R.id.tvCe1v);
        tvCe2v = (WBTextView) hasViews.internalFindViewById(R.id.tvCe2v);
        tvCe3v = (WBTextView) hasViews.internalFindViewById(R.id.tvCe3v);
        tvCe4v = (WBTextView) hasViews.internalFindViewById(R.id.tvCe4v);
        tvCe5v = (WBTextView) hasViews.internalFindViewById(R.id.tvCe5v);
        tvCe6v = (WBTextView) hasViews.internalFindViewById(R.id.tvCe6v);
        tvCr1v = (WBTextView) hasViews.internalFindViewById(R.id.tvCr1v);
        tvCr2v = (WBTextView) hasViews.internalFindViewById(R.id.tvCr2v);
        tvCr3v = (WBTextView) hasViews.internalFindViewById(R.id.tvCr3v);
        tvCr4v = (WBTextView) hasViews.internalFindViewById(R.id.tvCr4v);
        tvCr5v = (WBTextView) hasViews.internalFindViewById(R.id.tvCr5v);
        tvCr6v = (WBTextView) hasViews.internalFindViewById(R.id.tvCr6v);
        tvTitlePI = (WBTextView) hasViews.internalFindViewById(R.id.tvTitlePI);
        // Called last, after all fields are assigned, because setVisibility writes to every view
        // field it reaches.
        initFragment();
    }

    /**
     * Uses the argument Bundle that FragmentBuilder accumulates; build wraps it around a new
     * ReadingsFragment_ just as newInstance does.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ReadingsFragment> {

        @Override
        public ReadingsFragment build() {
            ReadingsFragment_ fragment_ = new ReadingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
