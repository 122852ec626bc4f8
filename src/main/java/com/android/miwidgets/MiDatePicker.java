/*
 * The chosen date lives in the year, month and day fields, and every change goes through
 * updateSpinners, which clamps the date into the limits and rebuilds all three pickers' ranges.
 * Each picker's change listener is given this view. One Calendar, current, is reused as scratch
 * space for every computation, so its fields mean something only right after each set. SavedState
 * carries the three date fields across recreation, and restoring runs updateSpinners again.
 */
package com.android.miwidgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Picks a day between a minimum and a maximum date with three MiNumberPickers: month (by name), day
 * and year. month is zero-based like Calendar's. Day and month changes are reported to the
 * DateChangeListener with the picked time.
 */
public class MiDatePicker extends LinearLayout {
    int year;
    int month;
    int day;
    private final MiNumberPicker monthPicker;
    private final MiNumberPicker dayPicker;
    private final MiNumberPicker yearPicker;
    /**
     * Only the first twelve entries of the short month names are kept.
     */
    private final String[] monthNames = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);
    private final Calendar minDate = Calendar.getInstance();
    private final Calendar maxDate = Calendar.getInstance();
    /**
     * Scratch calendar shared by clampDay, getTimeInMillis and updateSpinners.
     */
    private final Calendar current = Calendar.getInstance();
    private DateChangeListener listener;

    public MiDatePicker(Context context) {
        this(context, null);
    }

    public MiDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        this.monthPicker = new MiNumberPicker(context);
        this.monthPicker.setOnChangeListener(new MonthChangeListener(this));
        this.dayPicker = new MiNumberPicker(context);
        this.dayPicker.setFormatter(new TwoDigitFormatter());
        this.dayPicker.setOnChangeListener(new DayChangeListener(this));
        this.yearPicker = new MiNumberPicker(context);
        this.yearPicker.setOnChangeListener(new YearChangeListener(this));
        for (View picker : new View[]{this.monthPicker, this.dayPicker, this.yearPicker}) {
            // Zero width with equal weights gives each picker a third of the row.
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        }
        // Until setMinValue/setMaxValue: 1900 to 2100.
        this.minDate.set(1900, Calendar.JANUARY, 1);
        this.maxDate.set(2100, Calendar.DECEMBER, 31);
        // Starts at the current time with no listener, clamped into the default range.
        init(System.currentTimeMillis(), null);
    }

    /**
     * Day numbers are shown with two digits.
     */
    private static final class TwoDigitFormatter implements PickerFormatter {
        @Override
        public String format(int value) {
            return String.format("%02d", value);
        }
    }

    /**
     * Replaces the listener and the date together; the new date is then clamped into the present
     * limits.
     */
    public void init(long millis, DateChangeListener listener) {
        this.listener = listener;
        this.current.setTimeInMillis(millis);
        this.year = this.current.get(Calendar.YEAR);
        this.month = this.current.get(Calendar.MONTH);
        this.day = this.current.get(Calendar.DAY_OF_MONTH);
        updateSpinners();
    }

    public void setMinValue(long millis) {
        this.minDate.setTimeInMillis(millis);
        updateSpinners();
    }

    public void setMaxValue(long millis) {
        this.maxDate.setTimeInMillis(millis);
        updateSpinners();
    }

    public long getMinimumDate() {
        return this.minDate.getTimeInMillis();
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDayOfMonth() {
        return this.day;
    }

    public long getTimeInMillis() {
        // Only the date fields are set, so the time of day that init put into current stays in the
        // result.
        this.current.set(this.year, this.month, this.day);
        return this.current.getTimeInMillis();
    }

    /**
     * Keeps the day within the month, e.g. 31 March becomes 30 April.
     */
    void clampDay() {
        // Day 1 keeps the calendar from rolling into the next month while reading this month's
        // length; e.g. February 2023 has 28 days, so day 31 becomes 28.
        this.current.set(this.year, this.month, 1);
        this.day = Math.min(this.day, this.current.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Clamps the date into [minimum, maximum] and narrows each picker to what that range allows in
     * the picked year and month.
     */
    void updateSpinners() {
        clampDay();
        long millis = getTimeInMillis();
        // An out-of-range date snaps to the limit it crossed, taking that limit's year, month and
        // day.
        if (millis < this.minDate.getTimeInMillis() || millis > this.maxDate.getTimeInMillis()) {
            Calendar limit = millis < this.minDate.getTimeInMillis() ? this.minDate : this.maxDate;
            this.year = limit.get(Calendar.YEAR);
            this.month = limit.get(Calendar.MONTH);
            this.day = limit.get(Calendar.DAY_OF_MONTH);
        }
        int minYear = this.minDate.get(Calendar.YEAR);
        int maxYear = this.maxDate.get(Calendar.YEAR);
        this.yearPicker.setRange(minYear, maxYear, null);
        this.yearPicker.setValue(this.year);
        // Months are narrowed only in a boundary year; a minimum of 15 March 2020 allows March to
        // December in 2020 and all twelve months later.
        int firstMonth = this.year == minYear ? this.minDate.get(Calendar.MONTH) : Calendar.JANUARY;
        int lastMonth = this.year == maxYear ? this.maxDate.get(Calendar.MONTH) : Calendar.DECEMBER;
        // Month values are one-based, and the names are sliced to match, e.g. values 3 to 12 with
        // names from index 2 to 11.
        this.monthPicker.setRange(firstMonth + 1, lastMonth + 1, Arrays.copyOfRange(this.monthNames, firstMonth, lastMonth + 1));
        this.monthPicker.setValue(this.month + 1);
        // Day 1 again, so getActualMaximum below reads this month's length.
        this.current.set(this.year, this.month, 1);
        // Days are narrowed only in the boundary month of a boundary year, e.g. 15 to 31 in March
        // 2020 for that minimum.
        boolean firstOfRange = this.year == minYear && this.month == this.minDate.get(Calendar.MONTH);
        boolean lastOfRange = this.year == maxYear && this.month == this.maxDate.get(Calendar.MONTH);
        this.dayPicker.setRange(firstOfRange ? this.minDate.get(Calendar.DAY_OF_MONTH) : 1,
                lastOfRange ? this.maxDate.get(Calendar.DAY_OF_MONTH) : this.current.getActualMaximum(Calendar.DAY_OF_MONTH), null);
        this.dayPicker.setValue(this.day);
    }

    /**
     * dayChanged tells a day change (true) from a month change (false); both report the same way.
     */
    void notifyDateChanged(boolean dayChanged) {
        if (this.listener != null) {
            // The listener gets the full time from getTimeInMillis, time of day included.
            this.listener.onDateChanged(this, getTimeInMillis());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the three date fields together with the superclass state.
        return new SavedState(super.onSaveInstanceState(), this.year, this.month, this.day);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state coming from onSaveInstanceState above.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        this.year = saved.year;
        this.month = saved.month;
        this.day = saved.day;
        // Runs again so the pickers show the restored date.
        updateSpinners();
    }

    static class SavedState extends BaseSavedState {
        /**
         * Parcelable requires this static CREATOR field to rebuild instances.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        final int year;
        final int month;
        final int day;

        SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Reads in the order writeToParcel writes: superclass state, then year, month and day.
         */
        SavedState(Parcel in) {
            super(in);
            this.year = in.readInt();
            this.month = in.readInt();
            this.day = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.year);
            out.writeInt(this.month);
            out.writeInt(this.day);
        }
    }
}
