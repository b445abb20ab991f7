/*
 * Event describing a firmware update: either a failure carrying an Error, or a
 * FirmwareUpdateProgressView step with an optional progress value. An Error's message is a string
 * resource id. Listeners should check isError before reading the message, because getErrorMessage
 * dereferences error and fails on step events.
 */
package com.velvivia.senseye.events;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;

public class FirmwareUpdateEvent extends BaseEvent {

    private FirmwareUpdateProgressView.Step step;
    /**
     * -1 means no progress was given; only the two-argument constructor sets another value.
     */
    private int progress = -1;
    private Error error;

    public FirmwareUpdateEvent(Error error) {
        this.error = error;
    }

    public FirmwareUpdateEvent(FirmwareUpdateProgressView.Step step) {
        this.step = step;
    }

    public FirmwareUpdateEvent(FirmwareUpdateProgressView.Step step, int progress){
        this(step);
        this.progress = progress;
    }

    public  FirmwareUpdateProgressView.Step getStep() {
        return step;
    }

    public boolean isError(){
        return error != null;
    }

    public int getErrorMessage(){
        return error.getMessage();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Each constant binds a kind of failure to the string resource id shown for it.
     */
    public enum Error{
        ERROR_GETTING_VERSION(R.string.firmware_update_version_error_message),
        ERROR_UPDATING_FIRMWARE(R.string.firmware_update_error_message),
        ERROR_CONNECT_WIBEEE(R.string.reconnect_to_wibeee);

        private int message;

        Error(int message){
            this.message = message;
        }

        public int getMessage() {
            return message;
        }
    }
}
