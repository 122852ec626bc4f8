/*
 * Parcelable.Creator for MiDatePicker.SavedState. createFromParcel builds a state through the
 * state's Parcel constructor, and newArray allocates a typed array of the requested size, each by
 * delegating to its helper method.
 */
package com.android.miwidgets;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<MiDatePicker.SavedState> {
    SavedStateCreator() {
    }

    public MiDatePicker.SavedState createState(Parcel p) {
        return new MiDatePicker.SavedState(p);
    }

    public MiDatePicker.SavedState[] newStateArray(int size) {
        return new MiDatePicker.SavedState[size];
    }

    @Override
    public MiDatePicker.SavedState createFromParcel(Parcel in) {
        return createState(in);
    }

    @Override
    public MiDatePicker.SavedState[] newArray(int size) {
        return newStateArray(size);
    }
}
