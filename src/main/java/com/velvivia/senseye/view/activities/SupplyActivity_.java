/*
 * Adds runtime plumbing to the supply screen: it installs the layout, binds the annotated fields
 * and then runs initActivity. onCreate registers this instance as a view-change listener under its
 * own notifier and then restores the previous notifier. Setting the content view notifies that
 * listener, which performs the binding. A nested builder creates launch intents from a Context or
 * a Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SupplyActivity_
        extends SupplyActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressLint({
        "WrongViewCast"
    })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The temporary swap makes init_'s registration attach to this activity's notifier instead
        // of whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged through the overrides below, so
        // SupplyActivity.initActivity sees bound views.
        setContentView(R.layout.activity_supply);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies after inflating, so a later layout change rebinds the fields and
     * reruns initActivity, which adds another set of period rows.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        tvLastUpdate = hasViews.internalFindViewById(R.id.tv_last_update);
        tvCountry = hasViews.internalFindViewById(R.id.tvCountry);
        tvTariff = hasViews.internalFindViewById(R.id.tvTariff);
        powerContractor = hasViews.internalFindViewById(R.id.power_contractor);
        powerPrice = hasViews.internalFindViewById(R.id.power_price);
        energyPrice = hasViews.internalFindViewById(R.id.energy_price);
        tvElectricTax = hasViews.internalFindViewById(R.id.tvElectricTax);
        tvTax = hasViews.internalFindViewById(R.id.tvTax);
        tvRentalPrice = hasViews.internalFindViewById(R.id.tvRentalPrice);
        initActivity();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SupplyActivity_.class);
        }

        /**
         * The fragment is stored so that startForResult can send the result back to it. Its
         * activity must already be attached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SupplyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is preferred, then an Activity context with request code and options. A
            // non-Activity context falls back to startActivity, which loses the request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
