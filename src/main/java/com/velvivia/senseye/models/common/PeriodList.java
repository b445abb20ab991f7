/*
 * Wraps a list of Period objects so the whole list can travel as one Parcelable. The list is
 * written with writeTypedList and rebuilt through Period.CREATOR in the Parcel constructor.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class PeriodList implements Serializable, Parcelable {

	public static final String TAG = "ListPeriod";
	private List<Period> periodList;

	public List<Period> getPeriodList() {
		return periodList;
	}

	public void setPeriodList(List<Period> periodList) {
		this.periodList = periodList;
	}

	public PeriodList(){}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.periodList);
	}

	protected PeriodList(Parcel in) {
		// A null list written by writeToParcel comes back as null, not as an empty list.
		this.periodList = in.createTypedArrayList(Period.CREATOR);
	}

	public static final Creator<PeriodList> CREATOR = new Creator<PeriodList>() {
		@Override
		public PeriodList createFromParcel(Parcel source) {
			return new PeriodList(source);
		}

		@Override
		public PeriodList[] newArray(int size) {
			return new PeriodList[size];
		}
	};
}
