/*
 * Row that shows a firmware update message with an update button. setFirmwareVersion puts the
 * version into the firmware_update_info_message format string, and setOnClickListener attaches the
 * callback to the button only, not to the whole row.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

public class FirmwareUpdateViewHolder extends RecyclerView.ViewHolder {
    private WBTextView title;
    private View btnUpdate;

    public FirmwareUpdateViewHolder(View itemView) {
        super(itemView);
        this.title = (WBTextView) itemView.findViewById(R.id.tv_title);
        this.btnUpdate = itemView.findViewById(R.id.btn_update_app);
    }

    public void setOnClickListener(View.OnClickListener callback) {
        this.btnUpdate.setOnClickListener(callback);
    }

    /**
     * The version fills the string's format argument; a null version is printed as "null".
     */
    public void setFirmwareVersion(String version) {
        Context context = title.getContext();
        title.setText(context.getString(
                R.string.firmware_update_info_message, version));
    }

}
