/*
 * Registration step that reads an email address and trims it. An empty value or one that does not
 * match Android's EMAIL_ADDRESS pattern is rejected with a toast, and the user stays on this
 * screen. A valid address is stored in Constant.userData and Gender_Activity opens.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomEditTextView;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

public class Email_Activity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back_email;
    private LinearLayout continue_lay;
    private CustomEditTextView email ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        initView();
        initListener();
    }

    private void initListener() {
        continue_lay.setOnClickListener(this);
        back_email.setOnClickListener(this);
    }

    private void initView() {
        back_email=findViewById(R.id.back_email);
        continue_lay=findViewById(R.id.continue_lay);
        email=findViewById(R.id.email);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_email:
                super.onBackPressed();
                break;
            case R.id.continue_lay:
                String email_id=email.getText().toString().trim();
                // Empty input is checked first so the user gets a separate message, even though
                // isValidEmail would also reject it.
                if(TextUtils.isEmpty(email_id)){
                    Toast.makeText(this, "Please enter Email!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!isValidEmail(email_id)){
                    Toast.makeText(this, "Please enter valid Email!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!Prefrancemanager.getFacebookLogin()){
                    Constant.userData.setEmail(email_id);
                }else {
                    Constant.userData.setEmail(email_id);
                }
                // This screen stays on the back stack, so going back from the gender step returns
                // here.
                startActivity(new Intent(this,Gender_Activity.class));
                break;
        }
    }
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
