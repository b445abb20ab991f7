/*
 * Lists one button per installable device type and opens the installation screen for the type that
 * is tapped. Once the views are bound, initialize clears the container and walks
 * DeviceType.values(). For every type that is a real device and is not hidden by smartEnergyHide,
 * it adds a button built by buildButton.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_device_for_installation)
public class SelectDeviceForInstallationActivity extends BaseNavigationUpActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.buttons_container)
    LinearLayout buttonsContainer;

    public static Intent from(Context context) {
        // The intent targets SelectDeviceForInstallationActivity_, which sets the layout and binds
        // the fields. FLAG_ACTIVITY_NO_HISTORY keeps this chooser out of the back stack once the
        // user leaves it.
        Intent intent = new Intent(context, SelectDeviceForInstallationActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    @AfterViews
    public void initialize() {
        toolbar.setTitle(getString(R.string.installation));
        setDisplayHomeAsUpEnabled(toolbar);
        // Emptying the container first keeps a repeated call from adding every button twice.
        buttonsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (DeviceType type : DeviceType.values()) {
            if (type.isRealDevice() && !type.smartEnergyHide) {
                buttonsContainer.addView(buildButton(inflater, type, buttonsContainer));
            }
        }
    }

    private View buildButton(LayoutInflater inflater, DeviceType type, ViewGroup group) {
        // Inflating with attachToRoot false gives the button the container's layout params but
        // returns the button itself, which the caller then adds.
        View v = inflater.inflate(R.layout.adapter_select_device_for_installation_button,
            group, false);
        WBTextView deviceType = (WBTextView) v.findViewById(R.id.device_type);
        ImageView deviceIcon = (ImageView) v.findViewById(R.id.device_icon);
        deviceType.setText(type.getName());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DeviceInstallationActivity.from(SelectDeviceForInstallationActivity.this,
                    type));
            }
        });
        deviceIcon.setImageResource(type.getInstallationDeviceImg());
        return v;
    }
}
