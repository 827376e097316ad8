/*
 * Consent screen that leads to the home screen. The link opens the privacy-policy viewer, and the
 * continue button moves on only when the checkbox is ticked. Both views share this activity's
 * onClick, which picks the action by view id.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;

public class Privacy_Policy_Activity extends AppCompatActivity implements View.OnClickListener {

    private Button continue_btn;
    private CustomTextView link;
    private CheckBox check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initView();
        initListener();
    }

    private void initListener() {
        link.setOnClickListener(this);
        continue_btn.setOnClickListener(this);
    }

    private void initView() {
        continue_btn = (Button) findViewById(R.id.continue_btn);
        link = (CustomTextView) findViewById(R.id.link);
        check = (CheckBox) findViewById(R.id.check);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link:
                Intent intent = new Intent(this, Privacy_Activity.class);
                // Type 0 makes the viewer load the privacy-policy link rather than the terms.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.continue_btn:
                // Without the tick the user stays here, sees a short notice, and no screen is
                // opened.
                if (!check.isChecked()) {
                    Toast.makeText(this, "Please accept the privacy policy", Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(this, Home_Activity.class));
                // Finishing removes this screen from the back stack, so back from the home screen
                // does not return to the consent step.
                finish();
                break;
        }
    }
}
