/*
 * Sign-up step that collects the user's bio. Blank or whitespace-only text is refused with a
 * toast. Otherwise the trimmed text goes into the shared Constant.userData, and Birthday_Activity
 * opens next.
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

public class Bio_Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back_bio;
    private CustomEditTextView bio;
    private LinearLayout continue_lay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio);
        initView();
        initListener();



    }

    private void initListener() {
        continue_lay.setOnClickListener(this);
        back_bio.setOnClickListener(this);
    }

    private void initView() {
        bio = findViewById(R.id.bio);
        continue_lay = findViewById(R.id.continue_lay);
        back_bio = findViewById(R.id.back_bio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bio : {
                // Back leaves this step without saving what was typed.
                super.onBackPressed();
            }
            break;

            case R.id.continue_lay : {
                // Trimming means input made only of spaces counts as empty and is rejected.
                String bioString = bio.getText().toString().trim();
                if (TextUtils.isEmpty(bioString)) {
                    Toast.makeText(this, "Please enter Bio!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both login kinds store the bio the same way, in the shared sign-up data sent
                // later.
                if(!Prefrancemanager.getFacebookLogin()) {
                    Constant.userData.setBio(bioString);
                }
                else {
                    Constant.userData.setBio(bioString);
                }
                Intent i=new Intent(Bio_Activity.this,Birthday_Activity.class);
                // This screen stays on the back stack, so returning from the birthday step shows
                // the bio again.
                startActivity(i);


            } break;

        }
    }
}
