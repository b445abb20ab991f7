/*
 * Subclass of DeviceAdvancedConfigurationActivity that binds its widgets and click handlers once
 * the layout is set, then hands control to initActivity. During onCreate it briefly installs its
 * own OnViewChangedNotifier, registers itself, and restores the earlier notifier. Only after that
 * does it set the advanced configuration layout. Each setContentView override fires the notifier,
 * which leads to onViewChanged copying every widget into the parent's fields and wiring three
 * tappable containers. The static intent() methods return an IntentBuilder_ that starts this
 * screen from a Context or a Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceAdvancedConfigurationActivity_
    extends DeviceAdvancedConfigurationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. Every setContentView override fires it, so onViewChanged runs after
     * each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this activity's notifier in and keeps the prior one, so the static registration in
        // init_ runs while onViewChangedNotifier_ is installed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the prior notifier back once the parent's onCreate has returned, so registrations
        // made later do not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so initActivity, reached through onViewChanged, runs only
        // after the parent's onCreate has finished.
        setContentView(R.layout.activity_device_advanced_configuration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged through HasViews. Activity.findViewById returns null when
        // the id is not in the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration has to precede the setContentView call in onCreate, because that call is
        // what fires the notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent inflates first, so the views exist when listeners look them up.
        super.setContentView(layoutResID);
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
     * Entry point for launching this screen. Callers chain options on the returned builder and
     * then start it.
     */
    public static DeviceAdvancedConfigurationActivity_.IntentBuilder_ intent(Context context) {
        return new DeviceAdvancedConfigurationActivity_.IntentBuilder_(context);
    }

    public static DeviceAdvancedConfigurationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DeviceAdvancedConfigurationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each result is cast to the widget class the field expects. A view of another class
        // throws ClassCastException, and a missing id leaves the field null.
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar));
        holder = ((LinearLayout) hasViews.internalFindViewById(R.id.holder));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        switchDhcp = ((Switch) hasViews.internalFindViewById(R.id.switch_dhcp));
        switchPhase = ((Switch) hasViews.internalFindViewById(R.id.switch_phase));
        deviceIpRow = ((WBFormRow) hasViews.internalFindViewById(R.id.device_ip_row));
        deviceMaskRow = ((WBFormRow) hasViews.internalFindViewById(R.id.device_mask_row));
        devicePrimaryDNSRow = ((WBFormRow) hasViews.internalFindViewById(R.id.device_primary_DNS_row));
        deviceSecondaryDNSRow = ((WBFormRow) hasViews.internalFindViewById(R.id.device_secondary_DNS_row));
        deviceDefaultGatewayRow = ((WBFormRow) hasViews.internalFindViewById(R.id.device_default_gateway_row));
        serverAddressRow = ((WBFormRow) hasViews.internalFindViewById(R.id.server_address_row));
        serverPortRow = ((WBFormRow) hasViews.internalFindViewById(R.id.server_port_row));
        formScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        tvWifiSecurity = ((WBTextView) hasViews.internalFindViewById(R.id.tv_wifi_security));
        tvPasswordType = ((WBTextView) hasViews.internalFindViewById(R.id.tv_password_type));
        advancedIp = ((LinearLayout) hasViews.internalFindViewById(R.id.advanced_ip));
        advancedWifi = ((LinearLayout) hasViews.internalFindViewById(R.id.advanced_wifi));
        phaseSequence = ((LinearLayout) hasViews.internalFindViewById(R.id.phase_sequence));
        wires = ((LinearLayout) hasViews.internalFindViewById(R.id.wires));
        switchWires = ((Switch) hasViews.internalFindViewById(R.id.switch_wires));
        splitCore = ((LinearLayout) hasViews.internalFindViewById(R.id.split_core));
        rb60 = ((RadioButton) hasViews.internalFindViewById(R.id.rb60));
        rb300 = ((RadioButton) hasViews.internalFindViewById(R.id.rb300));
        tvMaxConnection = ((WBTextView) hasViews.internalFindViewById(R.id.tv_max_connection));
        maxConnectionType = ((LinearLayout) hasViews.internalFindViewById(R.id.max_connection_type));
        // These three containers are only looked up to receive click handlers and are not kept in
        // fields.
        View view_security_container = hasViews.internalFindViewById(R.id.security_container);
        View view_password_type_container = hasViews.internalFindViewById(R.id.password_type_container);
        View view_max_connection_container = hasViews.internalFindViewById(R.id.max_connection_container);
        // The null checks let a layout without one of the containers skip that handler instead of
        // failing.
        if (view_security_container!= null) {
            view_security_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceAdvancedConfigurationActivity_.this.onClickWifiSecurityListContainer();
                }

            });
        }
        if (view_password_type_container!= null) {
            view_password_type_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceAdvancedConfigurationActivity_.this.onClickPasswordTypeListContainer();
                }

            });
        }
        if (view_max_connection_container!= null) {
            view_max_connection_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceAdvancedConfigurationActivity_.this.onClickConnectionType();
                }

            });
        }
        // Runs last, after every field is assigned and the handlers are attached, so initActivity
        // can rely on the bound views.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeviceAdvancedConfigurationActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor. Its presence decides which route startForResult
         * takes.
         */
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DeviceAdvancedConfigurationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity supplies the Context that builds the intent.
            super(fragment.getActivity(), DeviceAdvancedConfigurationActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself. An Activity context starts for result with
            // any options set on the builder. Any other Context can only startActivity, so
            // requestCode is dropped and no result comes back.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Lets the caller chain further work on the same context after the start.
            return new PostActivityStarter(context);
        }

    }

}
