/*
 * Builds the device-installation pager fragment, passes it a DeviceType through its arguments and
 * binds its views without manual lookups. onCreate makes this fragment's own OnViewChangedNotifier
 * the current one so that init_ can register the fragment as a listener and inject the DeviceType
 * argument before the superclass's onCreate runs. Once the view exists, onViewCreated fires the
 * notifier, and onViewChanged looks up the pager, indicator and buttons, attaches their click
 * handlers and then calls initFragment. onDestroyView drops every view reference until the next
 * view is created.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.view.components.WBButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceInstallationInnerPagerFragment_ extends DeviceInstallationInnerPagerFragment implements HasViews, OnViewChangedListener {

    /**
     * The builder writes the device type under this key and injectFragmentArguments_ reads it
     * back, so both sides must use the same key or deviceType is never set.
     */
    public final static String DEVICE_TYPE_ARG = "DeviceType";

    /**
     * Holds the root view only between onCreateView and onDestroyView; while it is null,
     * internalFindViewById returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers its listener on whichever notifier is current, so this swap makes it
        // register here; the old notifier is restored after super.onCreate so later registrations
        // are not routed to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so deviceType is already filled from the arguments when the
        // superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority; otherwise the layout is inflated with
        // attachToRoot false, and the fragment's container receives the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_device_installation_inner_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the fragment instance outlive its view without holding the old view
        // tree; onViewChanged binds them again for the next view.
        contentView_ = null;
        indicator = null;
        pager = null;
        btnNegative = null;
        btnPositive = null;
        btnSingle = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so contentView_ is set and every lookup in
        // onViewChanged can find its view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the id is not in the layout; only the three buttons are
        // null-checked before listeners are attached.
        indicator = (DotsIndicator) hasViews.internalFindViewById(R.id.indicator);
        pager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        btnNegative = (WBButton) hasViews.internalFindViewById(R.id.btn_negative);
        btnPositive = (WBButton) hasViews.internalFindViewById(R.id.btn_positive);
        btnSingle = (WBButton) hasViews.internalFindViewById(R.id.btn_single);
        if (btnPositive != null) {
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceInstallationInnerPagerFragment_.this.onClickBtnPositive();
                }
            });
        }
        if (btnNegative != null) {
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceInstallationInnerPagerFragment_.this.onClickBtnNegative();
                }
            });
        }
        if (btnSingle != null) {
            btnSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceInstallationInnerPagerFragment_.this.onClickBtnSingle();
                }
            });
        }
        // Called last so that initFragment sees every field already bound.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(DEVICE_TYPE_ARG)) {
                // With no arguments or no key, deviceType keeps its previous value; a null stored
                // under the key sets it to null.
                deviceType = ((DeviceType) args_.getSerializable(DEVICE_TYPE_ARG));
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DeviceInstallationInnerPagerFragment> {

        @Override
        public DeviceInstallationInnerPagerFragment build() {
            // The builder always creates this subclass, so the arguments are injected and the
            // views are bound.
            DeviceInstallationInnerPagerFragment_ fragment_ = new DeviceInstallationInnerPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ deviceType(DeviceType deviceType) {
            args.putSerializable(DEVICE_TYPE_ARG, deviceType);
            return this;
        }

    }

}
