/*
 * Entry screen offering two sign-up routes, both ending in Mobile_Registration_Activity. The
 * Facebook route clicks the LoginButton in code. On success it asks the Graph API for the user's
 * profile, then resets the shared Constant.userData around the returned id. The phone route only
 * clears the Facebook flag before moving on. Two text links open Privacy_Activity with a type
 * extra. Login results reach the registered callback only because onActivityResult forwards them
 * to callbackManager.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.tellevo.meet.people.dating.ApiModels.UserData;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_Activity extends BaseActivity implements View.OnClickListener {

    private LinearLayout facebook_lay, phone_lay;
    private LoginButton login_button;
    private TextView privacy_policy, terms_services;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Logging out on each creation drops any earlier Facebook session, so tapping the Facebook
        // option starts a new login instead of reusing a stored token.
        LoginManager.getInstance().logOut();
        initView();
        initListener();
    }

    private void initListener() {
        facebook_lay.setOnClickListener(this);
        phone_lay.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);
        terms_services.setOnClickListener(this);

        // The callback is bound to the same callbackManager that onActivityResult feeds. Without
        // that forwarding, none of these three methods would run.
        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginResult.getAccessToken().getToken();

                // The /me request runs asynchronously with the fields set below. Navigation
                // happens only in its completion callback, not directly on login success.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // The flag is set before the id is read, so a response without "id"
                            // still leaves it true. In that case it throws JSONException, which
                            // only logs, and no navigation happens.
                            Prefrancemanager.putFacebookLogin(true);
                            // The shared user record is replaced and filled with just the Facebook
                            // id and login-through code "2". The requested name, email, gender and
                            // birthday are not copied into it.
                            Constant.userData = new UserData();
                            Constant.userData.setThirdpartyId(object.getString("id"));
                            Constant.userData.setLoginThrough("2");

                            // The photos request uses the current access token, and its response
                            // is only logged. It runs independently and does not hold up the
                            // screen change below.
                            GraphRequest request = new GraphRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    "/" + object.getString("id") + "/photos",
                                    null,
                                    HttpMethod.GET,
                                    new GraphRequest.Callback() {
                                        public void onCompleted(GraphResponse response) {
                                            Log.d("Data", "onCompleted: ====>" + response.getJSONObject());
                                        }
                                    }
                            );
                            request.executeAsync();

                            // This starts before the photos request above has completed.
                            Intent login = new Intent(Home_Activity.this, Mobile_Registration_Activity.class);
                            startActivity(login);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.d("Data", "onError: ====>on cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("Data", "onError: ====>" + exception);
            }
        });

    }


    private void initView() {
        facebook_lay = (LinearLayout) findViewById(R.id.facebook_lay);
        phone_lay = (LinearLayout) findViewById(R.id.phone_lay);

        privacy_policy = (TextView) findViewById(R.id.privacy_policy);
        terms_services = (TextView) findViewById(R.id.terms_services);

        login_button = (LoginButton) findViewById(R.id.login_button);
        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_lay:
                // Read permissions are set on every tap just before the simulated click, so this
                // layout acts as the visible trigger for the LoginButton flow.
                login_button.setPermissions("email", "public_profile");
                login_button.performClick();
                break;

            case R.id.phone_lay:
                // The phone route clears the Facebook flag that later screens check, but it leaves
                // Constant.userData as it is.
                Prefrancemanager.putFacebookLogin(false);
                startActivity(new Intent(Home_Activity.this, Mobile_Registration_Activity.class));
                break;

            case R.id.privacy_policy:
                Intent privacy = new Intent(Home_Activity.this, Privacy_Activity.class);
                // Privacy_Activity receives 0 for the privacy policy and 1 for the terms of
                // service.
                privacy.putExtra("type", 0);
                startActivity(privacy);
                break;

            case R.id.terms_services:
                Intent terms = new Intent(Home_Activity.this, Privacy_Activity.class);
                terms.putExtra("type", 1);
                startActivity(terms);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result to callbackManager is what routes a finished Facebook login to
        // onSuccess, onCancel or onError above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
