/*
 * Signs a user in with Instagram inside a WebView and returns their id and username. onCreate
 * reads the shared AuthData and the redirect address, then loads the authorization page. The
 * WebViewClient watches each navigation until one reaches the redirect address, and takes the
 * "code" from it. fetchUser then runs on a worker thread and makes two blocking calls: it trades
 * the code for a token, then reads the profile with that token. Its result or failure is handed
 * back on the main thread, and the screen closes either way.
 */
package com.tellevo.meet.people.dating.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.ApiModels.SocialUser;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.AuthData;
import com.tellevo.meet.people.dating.Utils.AuthDataHolder;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Instagram sign-in: shows Instagram's page for the scopes in AuthDataHolder, takes the code from
 * the redirect, trades it for a token, fetches the user's id and username and hands them to the
 * waiting callback as SocialUser JSON. The three Instagram addresses are settings (system
 * properties), so runs here can point them at a local stand-in.
 */
public class InstagramAuthActivity extends AppCompatActivity {

    /**
     * Each property is read once, when the class loads; the built-in address is used only when the
     * property is unset.
     */
    static final String AUTH_URL = System.getProperty("instagram.auth.url", "https://api.instagram.com/oauth/authorize");
    static final String TOKEN_URL = System.getProperty("instagram.token.url", "https://api.instagram.com/oauth/access_token");
    static final String USER_URL = System.getProperty("instagram.user.url", "https://graph.instagram.com/me");

    /**
     * Comes from the AuthDataHolder singleton, so its instagramAuthData must be filled before
     * start() is called; its scope builds the page address and its callback receives the result.
     */
    private AuthData authData;
    private String redirectUri;

    /**
     * The screen is started without extras; everything it needs comes from AuthDataHolder and
     * string resources.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InstagramAuthActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authData = AuthDataHolder.getInstance().instagramAuthData;
        redirectUri = getString(R.string.instagram_redirect_uri);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so Instagram's own login and consent pages return false
                // and load normally in the WebView.
                if (!url.startsWith(redirectUri)) {
                    return false;
                }
                // A refused sign-in comes back with "error" instead of "code".
                String code = Uri.parse(url).getQueryParameter("code");
                if (code == null) {
                    // The callback is not called here, so the caller gets no reply for a refused
                    // sign-in.
                    finish();
                } else {
                    // Android forbids network calls on the main thread, so both blocking requests
                    // run on a new thread.
                    new Thread(() -> fetchUser(code)).start();
                }
                // Returning true keeps the WebView from loading the redirect address itself.
                return true;
            }
        });
        // The query values are URL-encoded; for example, a scope list of "a" and "b" is sent as
        // scope=a,b.
        webView.loadUrl(Uri.parse(AUTH_URL).buildUpon()
                .appendQueryParameter("client_id", getString(R.string.instagram_client_id))
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("scope", TextUtils.join(",", authData.scope))
                .appendQueryParameter("response_type", "code")
                .build().toString());
    }

    private void fetchUser(String code) {
        OkHttpClient client = new OkHttpClient();
        try {
            FormBody form = new FormBody.Builder()
                    .add("client_id", getString(R.string.instagram_client_id))
                    .add("client_secret", getString(R.string.instagram_client_secret))
                    .add("grant_type", "authorization_code")
                    .add("redirect_uri", redirectUri)
                    .add("code", code)
                    .build();
            // execute() blocks. A body that is not JSON, or one that lacks access_token, throws
            // and ends in the catch below.
            JSONObject token = new JSONObject(client.newCall(new Request.Builder().url(TOKEN_URL).post(form).build())
                    .execute().body().string());
            String accessToken = token.getString("access_token");
            // Builds a GET address of the form USER_URL?fields=id,username&access_token=….
            String url = Uri.parse(USER_URL).buildUpon().appendQueryParameter("fields", "id,username")
                    .appendQueryParameter("access_token", accessToken).build().toString();
            JSONObject me = new JSONObject(client.newCall(new Request.Builder().url(url).build()).execute().body().string());
            String json = new Gson().toJson(new SocialUser(me.getString("id"), me.getString("username")));
            // The token is saved before the callback runs, and both happen on the main thread
            // after the requests succeed.
            runOnUiThread(() -> {
                Prefrancemanager.putInstagramToken(accessToken);
                authData.callback.onSuccess(json);
                finish();
            });
        } catch (Exception e) {
            runOnUiThread(() -> {
                Toast.makeText(this, "Instagram login failed. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }
}
