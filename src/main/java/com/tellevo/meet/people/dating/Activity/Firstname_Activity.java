/*
 * Registration step that reads a first name and trims it. A non-empty name is stored in
 * Constant.userData and Lastname_Activity opens; an empty name shows a toast and keeps the user on
 * this screen.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomEditTextView;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

public class Firstname_Activity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back_firstname;
    private LinearLayout continue_lay;
    private CustomEditTextView firstname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstname);
        initView();
        initListener();
    }

    private void initListener() {
        continue_lay.setOnClickListener(this);
        back_firstname.setOnClickListener(this);
    }

    private void initView() {
        back_firstname = findViewById(R.id.back_firstname);
        continue_lay = findViewById(R.id.continue_lay);
        firstname=findViewById(R.id.firstname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_firstname:
                super.onBackPressed();
                break;
            case R.id.continue_lay:
                String name= firstname.getText().toString().trim();
                // Trimming first means a name made only of spaces counts as empty.
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(this, "Please enter First name!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Prefrancemanager.getFacebookLogin()){
                    // The trimmed value is stored, so leading and trailing spaces never reach
                    // userData.
                    Constant.userData.setFirst_name(name);
                }else{
                    Constant.userData.setFirst_name(name);
                }
                // Without finish(), this screen stays on the back stack beneath the last-name
                // step.
                startActivity(new Intent(Firstname_Activity.this,Lastname_Activity.class));
                break;
        }
    }
}
