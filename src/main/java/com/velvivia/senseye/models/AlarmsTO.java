/*
 * Holds a list of alarms plus a Meta block and can be passed between Android components as a
 * Parcelable. writeToParcel writes the list first and then the meta. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two methods must change
 * together.
 */
package com.velvivia.senseye.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.models.common.Meta;

import java.util.ArrayList;
import java.util.List;

public class AlarmsTO implements Parcelable {

    public AlarmsTO() {
    }

    public List<Alarm> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<Alarm> alarmList) {
        this.alarmList = alarmList;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }


    public static final Creator<AlarmsTO> CREATOR = new Creator<AlarmsTO>() {
        public AlarmsTO createFromParcel(Parcel source) {
            return new AlarmsTO(source);
        }

        public AlarmsTO[] newArray(int size) {
            return new AlarmsTO[size];
        }
    };

    private List<Alarm> alarmList;
    private Meta meta;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element generically, so every Alarm in the list must be a type
        // Parcel can write.
        dest.writeList(this.alarmList);
        dest.writeParcelable(this.meta, 0);
    }

    protected AlarmsTO(Parcel in) {
        // readList fills a list it is given instead of returning one, so an empty list is created
        // first; Alarm's class loader lets it rebuild the items.
        this.alarmList = new ArrayList<Alarm>();
        in.readList(this.alarmList, Alarm.class.getClassLoader());
        this.meta = in.readParcelable(Meta.class.getClassLoader());
    }


}
