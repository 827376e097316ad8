/*
 * Turns a location fix into the final sign-up request. The continue button leads to readLocation,
 * either at once if the permission is held or after the request coded 104 is granted. readLocation
 * uses the newest last known fix of the enabled providers. If there is none, it asks each provider
 * for updates and waits. onLocationChanged is the single point where sign-up starts. OnResponse
 * then chains the replies: the sign-up reply saves the user and starts the photo upload, and the
 * upload reply saves the user again and opens the main screen.
 */
package com.tellevo.meet.people.dating.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Last sign-up step: with the location permission, the device's location (and its city, state and
 * country where the geocoder answers) goes into Constant.userData, the user signs up (through
 * Facebook when that flag is set), the chosen photos are uploaded and the main screen opens. A
 * refused reply keeps this screen with its toast.
 */
public class Location_Activity extends BaseActivity implements View.OnClickListener, LocationListener {

    private ImageView back_location;
    private LinearLayout continue_lay;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        back_location = findViewById(R.id.back_location);
        continue_lay = findViewById(R.id.continue_lay);
        back_location.setOnClickListener(this);
        continue_lay.setOnClickListener(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_location:
                super.onBackPressed();
                break;

            case R.id.continue_lay:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    readLocation();
                } else {
                    // Both fine and coarse location are asked for under request code 104, which
                    // onRequestPermissionsResult matches.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 104);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 104) {
            // Only the first entry, the fine-location result, decides. An empty array, as from a
            // cancelled request, goes to the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readLocation();
            } else {
                Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The newest last known fix of the enabled providers, or else the next fix they give. */
    @SuppressLint("MissingPermission")
    private void readLocation() {
        // Only enabled providers are listed; with location turned off the list is empty.
        List<String> providers = locationManager.getProviders(true);
        if (providers.isEmpty()) {
            Toast.makeText(this, "Please turn on your location!", Toast.LENGTH_SHORT).show();
            return;
        }
        Location location = null;
        for (String provider : providers) {
            Location last = locationManager.getLastKnownLocation(provider);
            // Picks by fix time; for example, a gps fix at time 1000 loses to a network fix at
            // time 5000.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location != null) {
            onLocationChanged(location);
        } else {
            for (String provider : providers) {
                // Asks for updates every 1000 ms with no minimum distance; whichever provider
                // answers first reaches onLocationChanged.
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Unregistering first stops fixes from the other providers, so one wait leads to one
        // sign-up.
        locationManager.removeUpdates(this);
        String city = null, state = null, country = null;
        try {
            // Asks for at most one address. An IOException or an empty result leaves city, state
            // and country null, and sign-up still goes ahead.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                city = addresses.get(0).getLocality();
                state = addresses.get(0).getAdminArea();
                country = addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Latitude and longitude are stored as decimal strings, for example 12.9716 becomes
        // "12.9716".
        Constant.userData.setLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), city, state, country);
        if (Prefrancemanager.getFacebookLogin()) {
            signUpThirdParty();
        } else {
            signUp();
        }
    }

    /** The sign-up reply is the new user, who then uploads the photos; the upload reply is that user with them. */
    @Override
    public void OnResponse(JSONObject response, ApiCall apiCall) {
        try {
            // Both replies carry the user under ResponseData; if it is missing, the catch leaves
            // the screen open.
            Mobile_Registration_Activity.saveUser(this, response.getJSONObject("ResponseData"));
            // Any call other than UPLOAD_IMAGES is taken as the sign-up reply and leads to the
            // upload.
            if (apiCall == ApiCall.UPLOAD_IMAGES) {
                Mobile_Registration_Activity.openMain(this);
            } else {
                uploadImages();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers leaving the screen while it is still waiting for the first fix.
        locationManager.removeUpdates(this);
    }
}
