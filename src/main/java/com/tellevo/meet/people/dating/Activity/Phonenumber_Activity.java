/*
 * Lets the signed-in user change their phone number. onCreate loads the saved MainUser and fills
 * both fields from it. The save click sends the user's id and token with the trimmed code and
 * number to updateProfile, whose UPDATE_PROFILE reply replaces the saved user before the screen
 * closes.
 */
package com.tellevo.meet.people.dating.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the saved phone number and changes it through update_profile; the reply is saved as the
 * user and the screen closes.
 */
public class Phonenumber_Activity extends BaseActivity implements View.OnClickListener {

    private EditText country_code, phone;
    /**
     * Read once in onCreate; its id and token go with the update request.
     */
    private MainUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonenumber);
        user = getMainUser();
        ImageView back_phone = findViewById(R.id.back_phone);
        LinearLayout save_phone = findViewById(R.id.save_phone);
        country_code = findViewById(R.id.country_code);
        phone = findViewById(R.id.phone);
        country_code.setText(user.getCountryCode());
        phone.setText(user.getPhone());
        back_phone.setOnClickListener(this);
        save_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_phone:
                onBackPressed();
                break;
            case R.id.save_phone:
                // The country code is checked first, so when both fields are empty only that one
                // shows an error.
                if (country_code.getText().toString().trim().length() > 0) {
                    if (phone.getText().toString().trim().length() > 0) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("user_id", user.getUserId());
                        map.put("user_token", user.getUserToken());
                        // Values are only trimmed, so a typed "+" or inner spaces are sent as they
                        // are.
                        map.put("country_code", country_code.getText().toString().trim());
                        map.put("phone", phone.getText().toString().trim());
                        updateProfile(map, 0, 0);
                    } else {
                        phone.setError("Enter Phone Number");
                    }
                } else {
                    country_code.setError("Enter Country Code");
                }
                break;
        }
    }

    @Override
    public void OnResponse(JSONObject jsonObject, ApiCall apiCall) {
        // Replies to other calls are ignored.
        if (apiCall == ApiCall.UPDATE_PROFILE) {
            try {
                // Saving the reply keeps the stored user in step with the new number; a JSON error
                // leaves the screen open.
                setMainUser(jsonObject.getJSONObject("ResponseData").toString());
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
