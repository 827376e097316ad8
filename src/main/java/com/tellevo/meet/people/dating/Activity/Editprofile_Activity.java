/*
 * Edit-profile screen that loads the cached MainUser into name and email fields, a gender toggle,
 * a birth-date picker and horizontal lists for relationship, education and work, then sends the
 * edited values to the server. onCreate must run initView before initSet and initAdapter, because
 * both write into the views it looks up. The current choices live in fields (gender,
 * year/month/date, t_relation, t_education, t_work). The click and date callbacks update these
 * fields, and the update_profile click copies them into a request map. When the UPDATE_PROFILE
 * response arrives, the returned user is cached and handed back to the caller as the activity
 * result.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Adapter.Education_Edit_Adapter;
import com.tellevo.meet.people.dating.Adapter.Education_Edit_Sub_Adapter;
import com.tellevo.meet.people.dating.Adapter.Relationship_Edit_Adapter;
import com.tellevo.meet.people.dating.Adapter.Work_Edit_Adapter;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.blackbox_vision.wheelview.view.DatePickerPopUpWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Editprofile_Activity extends BaseActivity implements View.OnClickListener, DatePickerPopUpWindow.OnDateSelectedListener {

    private RecyclerView recycler_edit_relation, recycler_edit_education, recycler_edit_sub_education, recycler_edit_work;

    private EditText edit_email, edit_firstname, edit_lastname;
    private ImageView back_editprof;
    private CircleImageView male_image, femlae_image;
    private LinearLayout edit_male, edit_female, edit_birthdate;
    private CustomTextView e_birthdate, update_profile;
    /**
     * Border width in pixels for the selected gender image, read from the _1sdp dimension each
     * time setBorder runs.
     */
    private int margin;
    /**
     * Gender code sent to the server: 1 once the male side is chosen, 2 once the female side is
     * chosen. It stays 0 if the stored gender is neither and the user never taps one.
     */
    int gender;
    private MainUser mainUser;
    ArrayList<String> relation_ship = new ArrayList<>();
    String t_relation;
    ArrayList<String> education = new ArrayList<>();
    ArrayList<String> sub_edu = new ArrayList<>();
    String t_education;

    ArrayList<String> work = new ArrayList<>();
    String t_work;
    /**
     * Birth date parts with a 1-based month (March is 3), filled first from the stored date and
     * then from the picker; together they seed the picker's preselected date.
     */
    private int year, month, date;
    /**
     * Set by the education-matching loop in initAdapter.
     */
    boolean temp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        // mainUser must be loaded before initSet and initAdapter, which both read from it.
        mainUser = getMainUser();
        initView();
        initSet();
        initAdapter();
        initListener();
    }
    private void initSet() {
        edit_firstname.setText(mainUser.getFirstName());
        edit_lastname.setText(mainUser.getLastName());
        edit_email.setText(mainUser.getEmail());
        // Stored gender is a numeric string, so a non-numeric value makes parseInt throw here. Any
        // other number leaves both borders unchanged and gender at 0.
        if (Integer.parseInt(mainUser.getGender()) == 1) {
            setBorder(0); //Male
        } else if (Integer.parseInt(mainUser.getGender()) == 2) {
            setBorder(1); //Female
        }
        e_birthdate.setText(mainUser.getBirthDate());
        // The stored birth date is expected as year-month-day with dashes: "1995-03-07" gives year
        // 1995, month 3, date 7. Fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] birthdate = mainUser.getBirthDate().split("-");
        year = Integer.parseInt(birthdate[0]);
        month = Integer.parseInt(birthdate[1]);
        date = Integer.parseInt(birthdate[2]);
    }

    private void initListener() {
        back_editprof.setOnClickListener(this);
        edit_male.setOnClickListener(this);
        edit_female.setOnClickListener(this);
        edit_birthdate.setOnClickListener(this);
        update_profile.setOnClickListener(this);
    }

    private void initAdapter() {
        relation_ship.clear();
        for (int i = 0; i < Constant.RELATIONSHIP.length; i++) {
            relation_ship.add(Constant.RELATIONSHIP[i]);
        }
        // The stored relationship is preselected when it matches an entry. With no match, no row
        // is selected and t_relation stays null until the user picks one.
        int selected = -1;
        // The loop does not stop at a match, so if the list repeated the stored value the last
        // matching index would be selected.
        for (int i = 0; i < relation_ship.size(); i++) {
            if (relation_ship.get(i).equals(mainUser.getRelationship())) {
                t_relation = relation_ship.get(i);
                selected = i;
            }
        }
        Relationship_Edit_Adapter relationship_adapter = new Relationship_Edit_Adapter(Editprofile_Activity.this, relation_ship, selected);
        recycler_edit_relation.setLayoutManager(new LinearLayoutManager(Editprofile_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        recycler_edit_relation.setAdapter(relationship_adapter);
        // Tapping a row only updates t_relation; nothing is sent until update_profile is clicked.
        relationship_adapter.setOnClickListener(s -> {
            t_relation = s;
        });

        education.clear();
        for (int i = 0; i < Constant.EDUCATION.length; i++) {
            education.add(Constant.EDUCATION[i]);
        }
        sub_edu.clear();
        for (int i = 0; i < Constant.EDUCATION_SUB.length; i++) {
            sub_edu.add(Constant.EDUCATION_SUB[i]);
        }
        Education_Edit_Adapter education_adapter = new Education_Edit_Adapter(Editprofile_Activity.this, education);
        recycler_edit_education.setLayoutManager(new LinearLayoutManager(Editprofile_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        recycler_edit_education.setAdapter(education_adapter);

        Education_Edit_Sub_Adapter education_sub_adapter = new Education_Edit_Sub_Adapter(Editprofile_Activity.this, sub_edu);
        recycler_edit_sub_education.setLayoutManager(new LinearLayoutManager(Editprofile_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        recycler_edit_sub_education.setAdapter(education_sub_adapter);

        // Picking a main entry clears any highlighted sub entry, so only one education choice is
        // highlighted at a time.
        education_adapter.setOnClickListener(s -> {
            t_education = s;
            education_sub_adapter.setClick(null);
            education_adapter.setClick(t_education);
        });
        // A sub entry becomes the education value, and the "Undergrduate" main entry is
        // highlighted alongside it, so the two lists show as parent and child.
        education_sub_adapter.setOnClickListener(s -> {
            t_education = s;
            education_sub_adapter.setClick(s);
            education_adapter.setClick("Undergrduate");
        });

        // temp is reassigned on every pass, so after the loop it holds whether the last entry
        // matched. t_education starts as the stored entry, so an unchanged education is sent back.
        for (int i = 0; i < education.size(); i++) {
            if (education.get(i).equals(mainUser.getEducation())) {
                t_education = education.get(i);
                temp = true;
                education_adapter.setClick(education.get(i));
            } else {
                temp = false;
                education_sub_adapter.setClick(null);
            }
        }

        // If the last main entry did not match, the stored value is looked up among the sub
        // entries. When found, it is highlighted under the "Undergrduate" main entry.
        if (!temp) {
            for (int i = 0; i < sub_edu.size(); i++) {
                if (sub_edu.get(i).equals(mainUser.getEducation())) {
                    t_education = sub_edu.get(i);
                    education_sub_adapter.setClick(sub_edu.get(i));
                    education_adapter.setClick("Undergrduate");
                }
            }
        }

        work.clear();
        for (int i = 0; i < Constant.WORK.length; i++) {
            work.add(Constant.WORK[i]);
        }
        // As with relationship, no match leaves no row selected and t_work null.
        selected = -1;
        for (int i = 0; i < work.size(); i++) {
            if (work.get(i).equals(mainUser.getWork())) {
                t_work = work.get(i);
                selected = i;
            }
        }
        Work_Edit_Adapter work_adapter = new Work_Edit_Adapter(Editprofile_Activity.this, work, selected);
        recycler_edit_work.setLayoutManager(new LinearLayoutManager(Editprofile_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        recycler_edit_work.setAdapter(work_adapter);
        // As with relationship, a tap only changes the pending t_work value.
        work_adapter.setOnClickListener(s -> {
            t_work = s;
        });

    }

    private void initView() {
        edit_firstname = findViewById(R.id.edit_firstname);
        edit_lastname = findViewById(R.id.edit_lastname);
        edit_email = findViewById(R.id.edit_email);
        recycler_edit_relation = findViewById(R.id.recycler_edit_relation);
        recycler_edit_education = findViewById(R.id.recycler_edit_education);
        recycler_edit_sub_education = findViewById(R.id.recycler_edit_sub_education);
        recycler_edit_work = findViewById(R.id.recycler_edit_work);
        back_editprof = findViewById(R.id.back_editprof);
        male_image = findViewById(R.id.male_image);
        femlae_image = findViewById(R.id.femlae_image);
        edit_male = findViewById(R.id.edit_male);
        edit_female = findViewById(R.id.edit_female);
        edit_birthdate = findViewById(R.id.edit_birthdate);
        e_birthdate = findViewById(R.id.e_birthdate);
        update_profile = findViewById(R.id.update_profile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_editprof:
                // Calls the base class back handling directly, so the activity closes with no
                // result set.
                super.onBackPressed();
                break;
            case R.id.edit_male:
                setBorder(0); //Male
                break;
            case R.id.edit_female:
                setBorder(1); //Female
                break;
            case R.id.edit_birthdate:
                Calendar calendar = Calendar.getInstance();
                // The picker's latest year is one past the year 18 years ago: if now is year Y,
                // the max year is Y - 17. Every pick still goes through the before-now check in
                // onDateSelected.
                calendar.add(Calendar.YEAR, -18);
                new DatePickerPopUpWindow.Builder(getApplicationContext())
                        .setMinYear(1900)
                        .setMaxYear(calendar.get(Calendar.YEAR) + 1)
                        .setOnDateSelectedListener(this)
                        .setConfirmButtonText("Done")
                        .setConfirmButtonTextColor(getResources().getColor(R.color.theme_color))
                        .setButtonTextSize(16)
                        .setViewTextSize(16)
                        .setLocale(Locale.getDefault())
                        .setShowDayMonthYear(true)
                        .setSelectedDate(String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(date))
                        .build()
                        .show(Editprofile_Activity.this);
                break;
            case R.id.update_profile:
                // Fields are checked in the order first name, last name, email. Each must be
                // non-empty after trimming, and only the first empty one gets an error.
                if (edit_firstname.getText().toString().trim().length() > 0) {
                    if (edit_lastname.getText().toString().trim().length() > 0) {
                        if (edit_email.getText().toString().trim().length() > 0) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("user_id", mainUser.getUserId());
                            hashMap.put("user_token", mainUser.getUserToken());
                            hashMap.put("first_name", edit_firstname.getText().toString().trim());
                            hashMap.put("last_name", edit_lastname.getText().toString().trim());
                            hashMap.put("email", edit_email.getText().toString().trim());
                            hashMap.put("gender", String.valueOf(gender));
                            // birth_date is taken from the label text, which holds either the
                            // stored date or the one formatted in onDateSelected.
                            hashMap.put("birth_date", e_birthdate.getText().toString());
                            // These values can be null when the stored value matched no list entry
                            // and the user picked none.
                            hashMap.put("relationship", t_relation);
                            hashMap.put("education", t_education);
                            hashMap.put("work", t_work);
                            // The request goes through updateProfile in the base class, and the
                            // reply arrives in OnResponse.
                            updateProfile(hashMap, 0,0);
                        } else {
                            edit_email.setError("Enter Email");
                        }
                    } else {
                        edit_lastname.setError("Enter Last Name");
                    }
                } else {
                    edit_firstname.setError("Enter First Name");
                }

                break;
        }
    }

    @Override
    public void OnResponse(JSONObject jsonObject, ApiCall apicall) {
        try {
            if (apicall == ApiCall.UPDATE_PROFILE) {
                // The ResponseData object replaces the cached user. Reading it back through
                // getMainUser gives the instance returned to the caller; this local variable
                // shadows the field.
                setMainUser(jsonObject.getJSONObject("ResponseData").toString());
                MainUser mainUser = getMainUser();

                Intent output = new Intent();
                output.putExtra("data", mainUser);
                // The caller receives the updated user under the "data" extra with RESULT_OK. If
                // ResponseData is missing, the JSONException is printed and the activity stays
                // open with no result.
                setResult(RESULT_OK, output);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setBorder(int position) {
        margin = getResources().getDimensionPixelSize(R.dimen._1sdp);

        // Position 0 is male and 1 is female. The chosen image gets the border, the other is reset
        // to width 0, and gender is set to the matching server code.
        switch (position) {
            case 0:
                male_image.setBorderWidth(margin);
                femlae_image.setBorderWidth(0);
                gender = 1;
                break;
            case 1:
                male_image.setBorderWidth(0);
                femlae_image.setBorderWidth(margin);
                gender = 2;
                break;
        }
    }

    @Override
    public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();

        // selectedDate starts as now and keeps the current time of day; only its date fields
        // change.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // monthOfYear is 0-based, as Calendar.MONTH expects.
        selectedDate.set(Calendar.MONTH, monthOfYear);
        selectedDate.set(Calendar.YEAR, year);

        // Only dates strictly before now are accepted. Picking today is rejected because
        // selectedDate was created after today and has the same time of day. A rejected date
        // leaves the fields and the label unchanged.
        if (selectedDate.getTimeInMillis() < today.getTimeInMillis()) {
            date = dayOfMonth;
            month = (monthOfYear + 1);
            this.year = year;
            DecimalFormat mFormat = new DecimalFormat("00");
            // DecimalFormat("00") pads month and day, so year 1995, monthOfYear 2, day 7 shows
            // "1995-03-07", the same shape initSet splits.
            e_birthdate.setText("" + this.year + "-" + mFormat.format(Double.valueOf(month)) + "-" + mFormat.format(Double.valueOf(date)));
        } else {
            Toast.makeText(Editprofile_Activity.this, "Please Select Valid Birthdate...", Toast.LENGTH_SHORT).show();
        }
    }
}
