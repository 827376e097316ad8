/*
 * Collects the user's birth date before moving on to Relationship_Activity. Tapping the date area
 * opens a wheel date picker. onDateSelected accepts a date only if it is earlier than the same
 * moment 18 years ago, stores its parts and shows it as year-month-day. Continue copies the shown
 * text into the shared Constant.userData. The day, month and year fields stay zero until a date is
 * accepted, and onClick uses that to choose what the picker preselects.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import io.blackbox_vision.wheelview.view.DatePickerPopUpWindow;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class Birthday_Activity extends AppCompatActivity implements View.OnClickListener,
        DatePickerPopUpWindow.OnDateSelectedListener {


    private ImageView back_birthday;
    private FrameLayout date_picker;
    private LinearLayout continue_lay;
    private CustomTextView birthdate;
    /**
     * All three stay zero until onDateSelected accepts a date. month holds the zero-based Calendar
     * month, 0 for January, so every place that shows or passes it on adds 1.
     */
    private int day = 0;
    private int month = 0;
    private int year = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday);
        initView();
        initListener();
    }

    private void initListener() {
        back_birthday.setOnClickListener(this);
        date_picker.setOnClickListener(this);
        continue_lay.setOnClickListener(this);
    }

    private void initView() {
        back_birthday = findViewById(R.id.back_birthday);
        date_picker = findViewById(R.id.date_picker);
        continue_lay = findViewById(R.id.continue_lay);
        birthdate = findViewById(R.id.birthdate);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_birthday:
                super.onBackPressed();
                break;

            case R.id.date_picker:
                // Both branches build the same picker and differ only in view text size and
                // preselected date. The first opening preselects today's date 18 years back. Later
                // openings preselect the last accepted date.
                if (day == 0 && month == 0 && year == 0) {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, -18);

                    new DatePickerPopUpWindow.Builder(getApplicationContext())
                            .setMinYear(1900)
                            .setMaxYear(c.get(c.YEAR) + 1) // Maximum year to show in dialog
                            .setOnDateSelectedListener(this)
                            .setConfirmButtonText("Done")
                            .setConfirmButtonTextColor(getResources().getColor(R.color.theme_color))
                            .setButtonTextSize(16)
                            .setViewTextSize(16)
                            .setLocale(Locale.getDefault())
                            .setShowDayMonthYear(true)
                            .setSelectedDate(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH))
                            .build()
                            .show(Birthday_Activity.this);

                    // Returning here leaves onClick at once, so control never falls through into
                    // the continue case below.
                    return;
                } else {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, -18);

                    new DatePickerPopUpWindow.Builder(getApplicationContext())
                            .setMinYear(1900)
                            .setMaxYear(c.get(c.YEAR) + 1) // Maximum year to show in dialog
                            .setOnDateSelectedListener(this)
                            .setConfirmButtonText("Done")
                            .setConfirmButtonTextColor(getResources().getColor(R.color.theme_color))
                            .setButtonTextSize(16)
                            .setViewTextSize(20)
                            .setLocale(Locale.getDefault())
                            .setShowDayMonthYear(true)
                            .setSelectedDate(year + "-" + (month + 1) + "-" + day)
                            .build()
                            .show(Birthday_Activity.this);

                    return;
                }

            case R.id.continue_lay:
                // The shown text is what gets saved, not the day/month/year fields. The text is
                // empty until a date has been accepted.
                String date = birthdate.getText().toString().trim();
                if (TextUtils.isEmpty(date)) {
                    Toast.makeText(this, "Please select your Birth date!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The same date is stored in the shared user data whether or not Facebook login is
                // set.
                if (!Prefrancemanager.getFacebookLogin()) {
                    Constant.userData.setBirth_date(date);
                } else {
                    Constant.userData.setBirth_date(date);
                }

                // The activity is not finished, so pressing back on the next screen returns here
                // with the chosen date still shown.
                startActivity(new Intent(Birthday_Activity.this, Relationship_Activity.class));
                break;
        }
    }

    @Override
    public void onDateSelected(int year, int mnt, int day) {
        // Builds the limit as the current moment minus 18 years and compares it with the picked
        // date at the current time of day. Picking exactly today's date 18 years back gives a
        // value equal to or a few milliseconds past the limit, so it is rejected. The day before
        // passes.
        final Calendar currentCalendar = Calendar.getInstance();
        // A birth date must be at least 18 years back, as the picker's range intends.
        currentCalendar.add(Calendar.YEAR, -18);
        // c keeps the current time of day, so only the date parts differ from the limit.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, mnt);
        c.set(Calendar.YEAR, year);

        if (c.getTimeInMillis() < currentCalendar.getTimeInMillis()) {
            this.day = day;
            this.month = mnt;
            this.year = year;
            // "00" pads single digits. Year 1990, month 0 and day 5 give "1990-01-05".
            final DecimalFormat df = new DecimalFormat("00");
            birthdate.setText(this.year + "-" + df.format(Double.valueOf(this.month + 1)) + "-" + df.format(Double.valueOf(this.day)));
        } else {
            Toast.makeText(this, "Please Select Valid Birthdate...", Toast.LENGTH_SHORT).show();
        }

    }
}
