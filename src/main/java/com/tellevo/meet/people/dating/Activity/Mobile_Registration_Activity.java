package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomEditTextView;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Phone sign-in, after the phone button or a Facebook login on Home_Activity. A registered number
 * signs that user in and opens the main screen; a new one is kept in Constant.userData and the
 * sign-up wizard starts with the photos.
 */
public class Mobile_Registration_Activity extends BaseActivity implements View.OnClickListener {

    private ImageView back_mobile;
    private CustomEditTextView country_code, mobile_number;
    private LinearLayout continue_lay;
    private String code, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_registration);
        back_mobile = findViewById(R.id.back_mobile);
        country_code = findViewById(R.id.country_code);
        mobile_number = findViewById(R.id.mobile_number);
        continue_lay = findViewById(R.id.continue_lay);
        back_mobile.setOnClickListener(this);
        continue_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_mobile:
                super.onBackPressed();
                break;

            case R.id.continue_lay:
                // The code may be typed with its "+"; both parts are sent as digits.
                code = country_code.getText().toString().replace("+", "").trim();
                phone = mobile_number.getText().toString().replace(" ", "").trim();
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "Please enter Mobile number!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!code.matches("\\d{1,4}") || !phone.matches("\\d{6,15}")) {
                    Toast.makeText(this, "Please enter valid Mobile number!", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("country_code", code);
                map.put("phone", phone);
                checkPhoneExist(map);
                break;
        }
    }

    /** A registered number: the reply is that user. */
    @Override
    public void OnResponse(JSONObject response, ApiCall apiCall) {
        if (apiCall == ApiCall.CHECK_PHONE_EXIST) {
            try {
                saveUser(this, response.getJSONObject("ResponseData"));
                openMain(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** ResponseCode 2 is a number not registered yet: it signs up, through the wizard. */
    @Override
    public void OnError(ApiCall apiCall, JSONObject jsonObject) {
        if (apiCall == ApiCall.CHECK_PHONE_EXIST && jsonObject.optInt("ResponseCode") == 2) {
            Constant.userData.setCountry_code(code);
            Constant.userData.setPhone(phone);
            startActivity(new Intent(this, Profile_Picture_Activity.class));
        }
    }

    /** Keeps a sign-in reply (a MainUser) as the saved user, signed in. */
    static void saveUser(BaseActivity activity, JSONObject user) throws JSONException {
        activity.setMainUser(user.toString());
        Prefrancemanager.putUserLogin(true);
        Prefrancemanager.putUserId(user.getString("user_id"));
        Prefrancemanager.putUserToken(user.getString("user_token"));
    }

    /** In app mode, connects the shared socket as the saved user and opens the main screen in place of the sign-in screens. */
    static void openMain(BaseActivity activity) {
        Prefrancemanager.putAppMode(true);
        new Socketio_Class(activity, activity.getMainUser()).socketConnect();
        activity.startActivity(new Intent(activity, Dating_Activity.class));
        activity.finishAffinity();
    }
}
