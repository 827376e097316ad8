/*
 * Stand-in for the wheel date picker of io.blackbox_vision (material-wheel-view), which no registry
 * here serves; written from the app's calls (Birthday_Activity, Editprofile_Activity). A popup at the
 * bottom of the screen: Cancel and confirm buttons over three wheels (NumberPickers, day-month-year or
 * year-month-day) for the years minYear..maxYear, starting at the selected date ("yyyy-M-d"; today if
 * it does not parse). Confirm closes the popup and calls onDateSelected(year, month from 0, day);
 * Cancel or a tap outside closes it without a call.
 */
package io.blackbox_vision.wheelview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DatePickerPopUpWindow extends PopupWindow {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int dayOfMonth);
    }

    private DatePickerPopUpWindow(Builder b) {
        super(b.context);
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(new SimpleDateFormat("yyyy-MM-dd", b.locale).parse(b.selectedDate));
        } catch (ParseException e) {
            // keeps today
        }
        NumberPicker year = wheel(b, b.minYear, b.maxYear, Math.max(b.minYear, Math.min(b.maxYear, date.get(Calendar.YEAR))));
        NumberPicker month = wheel(b, 0, 11, date.get(Calendar.MONTH));
        month.setDisplayedValues(new DateFormatSymbols(b.locale).getShortMonths());
        NumberPicker day = wheel(b, 1, date.getActualMaximum(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener fitDays = (picker, oldValue, newValue) -> {
            Calendar c = Calendar.getInstance();
            c.set(year.getValue(), month.getValue(), 1);
            day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);

        LinearLayout wheels = new LinearLayout(b.context);
        NumberPicker[] order = b.showDayMonthYear ? new NumberPicker[]{day, month, year} : new NumberPicker[]{year, month, day};
        for (NumberPicker wheel : order) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button cancel = button(b, "Cancel", Color.GRAY);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = button(b, b.confirmText, b.confirmColor);
        confirm.setOnClickListener(v -> {
            dismiss();
            b.listener.onDateSelected(year.getValue(), month.getValue(), day.getValue());
        });
        LinearLayout buttons = new LinearLayout(b.context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout content = new LinearLayout(b.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(buttons);
        content.addView(wheels);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private static NumberPicker wheel(Builder b, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(b.context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(b.viewTextSize * b.context.getResources().getDisplayMetrics().scaledDensity);
        }
        return wheel;
    }

    private static Button button(Builder b, String text, int color) {
        Button button = new Button(b.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(b.buttonTextSize);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static class Builder {
        private final Context context;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        private OnDateSelectedListener listener;
        private String confirmText = "Confirm";
        private int confirmColor = Color.BLACK;
        private int buttonTextSize = 16;
        private int viewTextSize = 16;
        private Locale locale = Locale.getDefault();
        private boolean showDayMonthYear;
        private String selectedDate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMinYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setConfirmButtonText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setConfirmButtonTextColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public Builder setButtonTextSize(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        public Builder setViewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder setShowDayMonthYear(boolean showDayMonthYear) {
            this.showDayMonthYear = showDayMonthYear;
            return this;
        }

        public Builder setSelectedDate(String selectedDate) {
            this.selectedDate = selectedDate;
            return this;
        }

        public DatePickerPopUpWindow build() {
            return new DatePickerPopUpWindow(this);
        }
    }
}
