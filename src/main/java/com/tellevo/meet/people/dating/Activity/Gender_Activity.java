/*
 * Lets the user choose a gender by tapping one of two round avatars. A touch draws a border on the
 * touched avatar and clears the other's. The click then writes the gender code into the shared
 * Constant.userData and opens Bio_Activity.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import de.hdodenhof.circleimageview.CircleImageView;

public class Gender_Activity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private CircleImageView male, female;
    private ImageView back_gender;
    private int margin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        initView();
        initListener();
    }

    private void initListener() {
        back_gender.setOnClickListener(this);
        male.setOnTouchListener(this);
        male.setOnClickListener(this);
        female.setOnTouchListener(this);
        female.setOnClickListener(this);
    }

    private void initView() {
        back_gender = (ImageView) findViewById(R.id.back_gender);
        male = (CircleImageView) findViewById(R.id.male);
        female = (CircleImageView) findViewById(R.id.female);
    }

    @Override
    public void onClick(View v) {
        margin = getResources().getDimensionPixelSize(R.dimen._2sdp);
        switch (v.getId()) {
            case R.id.back_gender:
                super.onBackPressed();
                break;

            case R.id.male:

                // Both branches store "1", so the login type does not change the code.
                // Constant.userData is not created here and must already be non-null.
                if (!Prefrancemanager.getFacebookLogin()) {
                    Constant.userData.setGender("1");
                } else {
                    Constant.userData.setGender("1");
                }

                startActivity(new Intent(Gender_Activity.this, Bio_Activity.class));
                break;

            case R.id.female:

                // Female is stored as "2" on either branch, with the same non-null requirement on
                // Constant.userData.
                if (!Prefrancemanager.getFacebookLogin()) {
                    Constant.userData.setGender("2");
                } else {

                    Constant.userData.setGender("2");
                }

                startActivity(new Intent(Gender_Activity.this, Bio_Activity.class));
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This runs for every touch event (down, move, up), so the border marks the last avatar
        // touched even if the press never becomes a click.
        margin = getResources().getDimensionPixelSize(R.dimen._2sdp);
        switch (v.getId()) {
            case R.id.female:
                male.setBorderWidth(0);
                female.setBorderWidth(margin);
                break;

            case R.id.male:
                male.setBorderWidth(margin);
                female.setBorderWidth(0);
                break;
        }
        // Returning false leaves the event to the view's own handling, which is what still
        // delivers onClick.
        return false;
    }
}
