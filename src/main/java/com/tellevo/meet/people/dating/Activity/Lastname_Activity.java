/*
 * Collects the last name. It rejects blank input with a toast, stores the trimmed name in the
 * shared Constant.userData, and opens Email_Activity.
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

public class Lastname_Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back_lastname;
    private LinearLayout continue_lay;
    private CustomEditTextView lastname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lastname);
        initView();
        initListener();
    }

    private void initListener() {
        continue_lay.setOnClickListener(this);
        back_lastname.setOnClickListener(this);
    }

    private void initView() {
        back_lastname = (ImageView) findViewById(R.id.back_lastname);
        continue_lay = (LinearLayout) findViewById(R.id.continue_lay);
        lastname = (CustomEditTextView) findViewById(R.id.lastname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lastname:
                super.onBackPressed();
                break;

            case R.id.continue_lay:
                // Trimming makes input of only spaces count as empty. For example, "  Ray " is
                // stored as "Ray".
                String name = lastname.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "Please enter Last name!", Toast.LENGTH_SHORT).show();
                    // Returning keeps the user on this screen with nothing stored.
                    return;
                } else {

                    // Both branches store the same value. Constant.userData is not created here
                    // and must be non-null when continue is tapped.
                    if (!Prefrancemanager.getFacebookLogin()) {
                        Constant.userData.setLast_name(name);
                    } else {
                        Constant.userData.setLast_name(name);
                    }

                    startActivity(new Intent(Lastname_Activity.this, Email_Activity.class));

                }
                break;
        }
    }
}
