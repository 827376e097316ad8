package com.tellevo.meet.people.dating;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: waiting on the main looper, and the backend as another device sees it. */
public final class TestSupport {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (replies and socket events arrive there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** POSTs a JSON body to an endpoint of the backend and returns the reply. */
    public static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dating.api.url") + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** A new phone number for each user a test makes. */
    public static String newPhone() {
        return String.valueOf(9000000000L + PHONES.incrementAndGet());
    }

    /** Signs a user up on the backend, as another device would; returns the user (ResponseData). */
    public static JSONObject signUp(String firstName, String gender, String birthDate, String lookingFor) throws Exception {
        JSONObject body = new JSONObject()
                .put("country_code", "1").put("phone", newPhone()).put("first_name", firstName)
                .put("last_name", "Test").put("email", firstName.toLowerCase() + "@example.com")
                .put("gender", gender).put("birth_date", birthDate).put("lat", "40.7128").put("long", "-74.0060")
                .put("city", "New York").put("device_token", "test");
        JSONObject user = post("signup", body).getJSONObject("ResponseData");
        if (lookingFor != null) {
            user = post("update_profile", new JSONObject().put("user_id", user.getString("user_id"))
                    .put("user_token", user.getString("user_token")).put("looking_for", lookingFor))
                    .getJSONObject("ResponseData");
        }
        return user;
    }

    /** Makes the app signed in as this user, as the sign-in screens leave it. */
    public static void signIn(JSONObject user) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MainUser", user.toString()).commit();
        Prefrancemanager.putFirst(false);
        Prefrancemanager.putUserLogin(true);
        Prefrancemanager.putUserId(user.getString("user_id"));
        Prefrancemanager.putUserToken(user.getString("user_token"));
    }
}
