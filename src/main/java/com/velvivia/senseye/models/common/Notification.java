/*
 * Models a notification entry as seven strings that Jackson binds by property name through the
 * no-argument constructor and setters, ignoring any other keys. The same class serves both the
 * settings list and the history list. Parcel moves it between Android components, with
 * writeToParcel and the Parcel constructor keeping the same field order.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A notification setting (status "1" on) or a past notification of the history list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Parcelable {

    private String id;
    private String title;
    private String description;
    private String status;
    /**
     * The getter and setter keep the underscore, so Jackson maps this field to the JSON key
     * not_datetime, and the same holds for target_type and target_id.
     */
    private String not_datetime;
    private String target_type;
    private String target_id;

    public Notification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNot_datetime() {
        return not_datetime;
    }

    public void setNot_datetime(String not_datetime) {
        this.not_datetime = not_datetime;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in declaration order, and Notification(Parcel) reads them back by position in
        // the same order, so adding a field means adding it at the same place in both.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.status);
        dest.writeString(this.not_datetime);
        dest.writeString(this.target_type);
        dest.writeString(this.target_id);
    }

    protected Notification(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.status = in.readString();
        this.not_datetime = in.readString();
        this.target_type = in.readString();
        this.target_id = in.readString();
    }

    /**
     * Used by Android to rebuild notifications, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
