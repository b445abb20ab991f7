/*
 * Handles a click in the ISP selection dialog by writing into the owning activity: it dismisses
 * the dialog, then stores and shows the picked operator, or opens manual ISP entry for a position
 * past the list.
 */
package com.velvivia.senseye.view.activities;

import android.view.View;
import android.widget.AdapterView;

class IspItemClickListener implements AdapterView.OnItemClickListener
{
    final BaseDeviceConfigActivity owner;

    IspItemClickListener(BaseDeviceConfigActivity owner) {this.owner = owner;}

    @Override
    public void onItemClick(AdapterView<?> ad, View view, int position,
            long arg3)
    {
        owner.ispSelectionDialog.dismiss();
        if (position < owner.availableIsp.size())
        {
            owner.selectedIsp = owner.availableIsp.get(position);
            owner.ispRow.setText(owner.selectedIsp.getName());
        }
        else
        {
            owner.showAddIspDialog();
        }
    }
}
