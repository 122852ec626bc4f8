package com.android.miwidgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.mifileexplorer.R;

/**
 * Picks an int in [minValue, maxValue], wrapping at both ends: a "+" button above the value, a "-"
 * button below (a long press repeats), typing into the field, or dragging the picker up and down
 * like a wheel, which snaps to whole items when let go. displayedValues, when set, are the labels of
 * the values from minValue on. Every change is reported to the OnRangeChangeListener as (old, new).
 */
public class MiNumberPicker extends LinearLayout {
    static final char[] acceptedChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    EditText inputField;
    long repeatDelay = 300;
    String[] displayedValues;
    int minValue;
    int maxValue;
    int value;
    /** Wheel state: the height of one item, the dragged offset, and the offset the shown value sits at. */
    int itemHeight;
    int currentPosition;
    int targetPosition;
    /** The snap scroller's last y, so each frame moves the wheel by the difference. */
    int pendingOffset;
    Scroller scroller;
    private final RepeatIncrementer repeater = new RepeatIncrementer(this);
    private final ScrollSnapper snapper = new ScrollSnapper(this);
    private final SelectionSetter selectionSetter = new SelectionSetter(this);
    private final int touchSlop;
    private PickerFormatter formatter;
    private OnRangeChangeListener changeListener;
    private float downY;
    private float lastY;

    public MiNumberPicker(Context context) {
        this(context, null);
    }

    public MiNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.scroller = new Scroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        NumberPickerClickListener clickListener = new NumberPickerClickListener(this);
        NumberPickerLongClickListener longClickListener = new NumberPickerLongClickListener(this);
        Button increment = new Button(context);
        increment.setId(R.id.number_picker_increment);
        increment.setText("+");
        this.inputField = new EditText(context);
        this.inputField.setGravity(Gravity.CENTER);
        this.inputField.setSingleLine(true);
        this.inputField.setFilters(new InputFilter[]{new PickerKeyListener(this)});
        this.inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        this.inputField.setOnFocusChangeListener(new NumberPickerFocusListener(this));
        Button decrement = new Button(context);
        decrement.setText("-");
        for (View view : new View[]{increment, this.inputField, decrement}) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        increment.setOnClickListener(clickListener);
        decrement.setOnClickListener(clickListener);
        increment.setOnLongClickListener(longClickListener);
        decrement.setOnLongClickListener(longClickListener);
    }

    public void setOnChangeListener(OnRangeChangeListener listener) {
        this.changeListener = listener;
    }

    public void setFormatter(PickerFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Sets the range and the labels of its values (null for plain numbers); the value is clamped
     * into the range without a report.
     */
    public void setRange(int min, int max, String[] labels) {
        this.minValue = min;
        this.maxValue = max;
        this.displayedValues = labels;
        this.inputField.setRawInputType(labels == null ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.value = Math.max(min, Math.min(max, this.value));
        showValue();
    }

    /**
     * Shows a value without reporting it.
     */
    public void setValue(int value) {
        this.value = value;
        showValue();
    }

    public int getValue() {
        return this.value;
    }

    private void showValue() {
        if (this.displayedValues != null) {
            this.inputField.setText(this.displayedValues[this.value - this.minValue]);
        } else {
            this.inputField.setText(this.formatter != null ? this.formatter.format(this.value) : String.valueOf(this.value));
        }
        this.inputField.setSelection(this.inputField.getText().length());
    }

    /**
     * Sets the value, wrapping past either end to the other, shows it and reports a change.
     */
    static void updateValue(MiNumberPicker picker, int newValue) {
        if (newValue > picker.maxValue) {
            newValue = picker.minValue;
        } else if (newValue < picker.minValue) {
            newValue = picker.maxValue;
        }
        int old = picker.value;
        picker.value = newValue;
        picker.showValue();
        if (old != newValue && picker.changeListener != null) {
            picker.changeListener.onRangeChange(picker, old, newValue);
        }
    }

    static void changeValueByOne(MiNumberPicker picker, boolean increment) {
        updateValue(picker, picker.value + (increment ? 1 : -1));
    }

    static void startRepeating(MiNumberPicker picker, boolean increment) {
        picker.repeater.setIncrement(increment);
        picker.post(picker.repeater);
    }

    /**
     * Takes the typed text when it names a value in range; otherwise the current value is shown
     * again.
     */
    static void validateInput(MiNumberPicker picker, View view) {
        String text = String.valueOf(((TextView) view).getText());
        if (TextUtils.isEmpty(text)) {
            picker.showValue();
            return;
        }
        int typed = parseValue(picker, text);
        if (typed >= picker.minValue && typed <= picker.maxValue && typed != picker.value) {
            updateValue(picker, typed);
        } else {
            picker.showValue();
        }
    }

    /**
     * A label is matched by prefix, ignoring case; anything else is read as a number. Text that is
     * neither gives minValue.
     */
    static int parseValue(MiNumberPicker picker, String text) {
        if (picker.displayedValues != null) {
            for (int i = 0; i < picker.displayedValues.length; i++) {
                if (picker.displayedValues[i].toLowerCase().startsWith(text.toLowerCase())) {
                    return picker.minValue + i;
                }
            }
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return picker.minValue;
        }
    }

    InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Selects the given range once the filtering edit has been applied.
     */
    void updateSelection(int start, int end) {
        this.selectionSetter.selectionStart = start;
        this.selectionSetter.selectionEnd = end;
        post(this.selectionSetter);
    }

    void finishScroll() {
        this.currentPosition = 0;
        this.targetPosition = 0;
        this.inputField.setTranslationY(0);
    }

    /**
     * Moves the wheel by dy; each whole item passed steps the value, downward showing the previous
     * one as on a wheel.
     */
    private void moveWheel(int dy) {
        this.currentPosition += dy;
        if (this.itemHeight > 0) {
            while (this.currentPosition - this.targetPosition >= this.itemHeight) {
                this.targetPosition += this.itemHeight;
                changeValueByOne(this, false);
            }
            while (this.targetPosition - this.currentPosition >= this.itemHeight) {
                this.targetPosition -= this.itemHeight;
                changeValueByOne(this, true);
            }
        }
        this.inputField.setTranslationY(this.currentPosition - this.targetPosition);
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            int y = this.scroller.getCurrY();
            moveWheel(this.pendingOffset - y);
            this.pendingOffset = y;
            if (this.scroller.isFinished()) {
                post(this.snapper);
            } else {
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.itemHeight = this.inputField.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Letting go of a step button ends its repeat.
            removeCallbacks(this.repeater);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = this.lastY = event.getY();
                this.scroller.forceFinished(true);
                return false;
            case MotionEvent.ACTION_MOVE:
                // A vertical drag beyond the touch slop turns the wheel instead of pressing a child.
                return Math.abs(event.getY() - this.downY) > this.touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = this.lastY = event.getY();
                this.scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - this.lastY);
                this.lastY += dy;
                moveWheel(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                post(this.snapper);
                return true;
        }
        return false;
    }
}
