/*
 * Shows and edits the signed-in user's discovery settings (who to show, age range, search distance
 * and its unit), along with the phone number, profile location, feed location and account actions.
 * onCreate binds the views, fills them from the stored MainUser, attaches listeners, then picks a
 * distance unit from the SIM country if none has been saved. Edits to show, age and distance are
 * held in fields and are only sent to the server by onBackPressed through updateProfile. The
 * screen closes when the UPDATE_PROFILE reply reaches OnResponse. Location picks go through a
 * bottom sheet, a permission check and Location_Get_Activity, and return in onActivityResult,
 * which reverse-geocodes the point and calls updateLocation.
 */
package com.tellevo.meet.people.dating.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.facebook.login.LoginManager;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.innovattic.rangeseekbar.RangeSeekBar;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Database.Database;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every tappable row, choosing the action by view id. getMainUser,
 * setMainUser, updateProfile, updateLocation, deleteAccount and logoutAccount are inherited, and
 * server replies come back through the overridden OnResponse.
 */
public class Setting_Activity extends BaseActivity implements View.OnClickListener {

    private ImageView back_setting;
    private LinearLayout noti_click, phone_click, location_click, feedlocation_click,
            wholike_click, boost_click, privacy_click, term_click, help_click;
    private CircleImageView male_click, female_click, all_click;
    private TextView km_click, mi_click;
    private SeekBar distance_seek;
    private RangeSeekBar age_seek;
    private CustomTextView distance_show, age_show;
    private CustomTextView mobile, location_show, feed_location_show;
    /**
     * Pending edits, kept as strings because they go straight into the request map. show is "1",
     * "2" or "3", matching the setBorder cases. age uses the "min-max" form that initSet splits.
     * distance is always in kilometres, whatever unit is displayed.
     */
    String show,distance,age;
    /**
     * True means labels are shown in km and false means miles. Only setDistance assigns it, and
     * both distance labels read it.
     */
    boolean temp_dis_type = true;
    /**
     * Border width in pixels for the selected gender avatar, re-read from resources on each
     * setBorder call.
     */
    private int margin;
    private SwitchButton show_tinder_switch;
    private CardView logout_click, delete_click;
    private Dialog delete_dialog;
    private Database database;
    /**
     * Snapshot taken in onCreate. It is not reassigned when OnResponse stores a newer user through
     * setMainUser.
     */
    private MainUser user;
    private LocationManager mLocationManager;
    private PlacesClient placesClient;
    /**
     * Shared by both location rows. Each inner listener dismisses whichever sheet was built last.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private Subscription_Class subscriptionClass;
    private int sub;
    private Timer timer;
    private int currentPage;
    private int DELAY_MS;
    private int PERIOD_MS;
    private Intent locationPickerActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The user must be loaded before initSet, which parses its distance, age range,
        // looking-for and coordinates.
        user = getMainUser();

        // initView must run first because the other two use the view fields. initSet runs before
        // initListener, so the initial seek values and switch state are set without firing the
        // listeners, and the switch preference is not written back.
        initView();
        initSet();
        initListener();

        // Used only in OnResponse, to wipe the local table on logout or delete.
        database = new Database(this);

        // Until the user has chosen km or mi, the unit follows the SIM country. The ISO code is
        // upper-cased, so the list must hold upper-case codes to match.
        String mobileSimCountry = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        // Overrides the unit that initSet applied from the saved preference, but only while no
        // choice is stored. The SIM-based choice is not saved here, so it is worked out again on
        // every open until the user taps km or mi.
        if (!Prefrancemanager.hasDistance()) {
            if (ArrayContains(Constant.asiaCountryList, mobileSimCountry))
                setDistance(0);
            else
                setDistance(1);
        }
        // Places is initialised with the maps key from string resources before a client is
        // created.
        String apiKey = getResources().getString(R.string.google_maps_key);
        Places.initialize(getApplicationContext(), apiKey);
        placesClient = Places.createClient(this);
    }

    /**
     * Linear scan using equals on the array side, so the array elements must be non-null. An empty
     * array or a null target returns false.
     */
    private boolean ArrayContains(String[] arr, String targetValue) {
        boolean temp = false;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(targetValue)) {
                temp = true;
                break;
            }
        }
        return temp;
    }

    private void initSet() {
        // getDistance and getLookingFor must hold integer strings, otherwise parseInt throws
        // NumberFormatException and onCreate fails.
        distance_seek.setProgress(Integer.parseInt(user.getDistance()));
        distance=user.getDistance();
        age=user.getAgeRange();
        show=user.getLookingFor();
        // The age range must be "min-max". For example, "18-35" puts the left thumb at 18 and the
        // right thumb at 35.
        age_seek.setMinThumbValue(Integer.parseInt(user.getAgeRange().split("-")[0]));
        age_seek.setMaxThumbValue(Integer.parseInt(user.getAgeRange().split("-")[1]));

        // On this first pass temp_dis_type still holds its default of true. The label is redrawn
        // by setDistance further down. For example, 50 km in miles is 50 × 0.621371 = 31.07, which
        // the int cast truncates to 31.
        if (temp_dis_type)
            distance_show.setText(user.getDistance() + " KM");
        else
            distance_show.setText((int)(Integer.parseInt(user.getDistance()) * 0.621371) + " Mi.");
        age_show.setText(user.getAgeRange());
        // Only 1, 2 and 3 highlight an avatar. Any other value leaves all three borders as the
        // layout defined them.
        setBorder(Integer.parseInt(user.getLookingFor()));
        mobile.setText("+" + user.getCountryCode() + " " + user.getPhone());
        // Joins the non-empty parts with commas. For example, city "X" and country "Z" give "X,Z".
        // City "X" and state "Y" with no country give "X,Y," with the trailing comma kept.
        String fullloc = "";
        if (!TextUtils.isEmpty(user.getCity()) || !TextUtils.isEmpty(user.getState()) || !TextUtils.isEmpty(user.getCountry())) {

            if (!TextUtils.isEmpty(user.getCity()))
                fullloc = fullloc + user.getCity() + ",";
            if (!TextUtils.isEmpty(user.getState()))
                fullloc = fullloc + user.getState() + ",";
            if (!TextUtils.isEmpty(user.getCountry()))
                fullloc = fullloc + user.getCountry();


            location_show.setText(fullloc);
        }else {
            location_show.setText("Set Location");
        }
        // The feed label comes from the stored coordinates, using only the first geocoder result.
        // Locality is preferred, with the sub-admin area as the fallback. The label is written
        // only when all three parts are non-empty, and otherwise keeps the layout's text.
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            // getLat and getLong must parse as doubles.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(user.getLat()), Double.parseDouble(user.getLong()), 1);

            if (addresses != null && addresses.size() > 0) {
                if (!TextUtils.isEmpty(addresses.get(0).getLocality())) {
                    if (!TextUtils.isEmpty(addresses.get(0).getLocality()) && !TextUtils.isEmpty(addresses.get(0).getAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getCountryName()))
                        feed_location_show.setText(addresses.get(0).getLocality() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName());
                } else {
                    if (!TextUtils.isEmpty(addresses.get(0).getSubAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getSubAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getCountryName()))
                        feed_location_show.setText(addresses.get(0).getSubAdminArea() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName());

                }
            }
        } catch (IOException e) {
            // A geocoder I/O failure leaves the feed label unchanged and does not stop the rest of
            // initSet.
            e.printStackTrace();
        }
        // A saved true means km. The km_click handler stores true and mi_click stores false.
        if (Prefrancemanager.getDistance())
            setDistance(0);
        else
            setDistance(1);

        if (Prefrancemanager.getShowMeDating()) {
            show_tinder_switch.setChecked(true);
        } else {
            show_tinder_switch.setChecked(false);
        }

    }


    /**
     * Every row registers this activity as its listener, so adding a row needs both a registration
     * here and a case in onClick.
     */
    private void initListener() {
        back_setting.setOnClickListener(this);
        noti_click.setOnClickListener(this);
        phone_click.setOnClickListener(this);
        location_click.setOnClickListener(this);
        feedlocation_click.setOnClickListener(this);
        male_click.setOnClickListener(this);
        female_click.setOnClickListener(this);
        all_click.setOnClickListener(this);
        km_click.setOnClickListener(this);
        mi_click.setOnClickListener(this);
        logout_click.setOnClickListener(this);
        delete_click.setOnClickListener(this);
        wholike_click.setOnClickListener(this);
        boost_click.setOnClickListener(this);
        privacy_click.setOnClickListener(this);
        term_click.setOnClickListener(this);
        help_click.setOnClickListener(this);

        distance_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as kilometres. Only the label is converted, using the same
                // factor as setDistance.
                if (temp_dis_type)
                    distance_show.setText(progress + " KM");
                else
                    distance_show.setText((int)(progress * 0.621371) + " Mi.");
                // Stored in km whatever unit is shown, and sent as "distance" on back press.
                distance = String.valueOf(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        age_seek.setSeekBarChangeListener(new RangeSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartedSeeking() {
            }

            @Override
            public void onStoppedSeeking() {
            }

            @Override
            public void onValueChanged(int minThumbValue, int maxThumbValue) {
                // Uses the same "min-max" form that initSet parses and onBackPressed sends as
                // age_range.
                age_show.setText(minThumbValue + "-" + maxThumbValue);
                age=minThumbValue+"-"+maxThumbValue;
            }
        });

        show_tinder_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Unlike the other settings, this switch is saved to preferences at once instead
                // of waiting for back press.
                Prefrancemanager.putShowMeDating(isChecked);
            }
        });

    }

    /**
     * Each id comes from activity_setting. A missing id leaves its field null and fails when
     * initSet or initListener uses it.
     */
    private void initView() {
        back_setting = findViewById(R.id.back_setting);
        noti_click = findViewById(R.id.noti_click);
        phone_click = findViewById(R.id.phone_click);
        location_click = findViewById(R.id.location_click);
        feedlocation_click = findViewById(R.id.feedlocation_click);
        male_click = findViewById(R.id.male_click);
        female_click = findViewById(R.id.female_click);
        all_click = findViewById(R.id.all_click);
        km_click = findViewById(R.id.km_click);
        mi_click = findViewById(R.id.mi_click);
        distance_seek = findViewById(R.id.distance_seek);
        age_seek = findViewById(R.id.age_seek);

        distance_show = findViewById(R.id.distance_show);
        age_show = findViewById(R.id.age_show);
        mobile = findViewById(R.id.mobile);
        location_show = findViewById(R.id.location_show);
        feed_location_show = findViewById(R.id.feed_location_show);
        logout_click = findViewById(R.id.logout_click);
        delete_click = findViewById(R.id.delete_click);
        wholike_click = findViewById(R.id.wholike_click);
        boost_click = findViewById(R.id.boost_click);
        show_tinder_switch = findViewById(R.id.show_tinder_switch);
        privacy_click = findViewById(R.id.privacy_click);
        term_click = findViewById(R.id.term_click);
        help_click = findViewById(R.id.help_click);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_setting:
                // Goes through the overridden onBackPressed, which saves the settings instead of
                // finishing straight away.
                onBackPressed();
                break;
            case R.id.noti_click:
                startActivity(new Intent(this, Notifications_Activity.class));
                break;
            case R.id.phone_click:
                startActivity(new Intent(this, Phonenumber_Activity.class));
                break;
            case R.id.location_click:
                // Changing the profile location needs the regular subscription. Without it, the
                // upsell dialog opens with type 0 and the regular-plan texts.
                if (Prefrancemanager.getSubscriptionRegular())
                {
                    // A new sheet is built on each tap and stored in the shared field, so the
                    // inner listener dismisses this one.
                    mBottomSheetDialog = new BottomSheetDialog(this,R.style.WideDialog);
                    View sheetView = getLayoutInflater().inflate(R.layout.item_location, null);
                    LinearLayout newLoc=sheetView.findViewById(R.id.new_location);
                    newLoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mBottomSheetDialog.dismiss();
                            // The permission request is made only when neither fine nor coarse
                            // location is granted. If either one is granted, the picker opens
                            // directly. Request code 1110 is matched in
                            // onRequestPermissionsResult, which then opens the picker with 100.
                            if (ActivityCompat.checkSelfPermission(Setting_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(Setting_Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(Setting_Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1110);
                                return;
                            }
                            Intent intent = new Intent(Setting_Activity.this, Location_Get_Activity.class);
                            // Result code 100 marks a profile-location pick in onActivityResult.
                            startActivityForResult(intent, 100);
                        }
                    });
                    mBottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.show();

                }
                else
                {
                    subscriptionClass = new Subscription_Class(this);
                    subscriptionClass.initDialog(0, Constant.pre_regular_title, Constant.pre_regular_dis, Constant.pre_regular_period, Constant.pre_regular_prise);

                }
                break;


            case R.id.feedlocation_click:
                // Same sheet as the profile location, but with no subscription check. It uses
                // permission code 1111 and result code 101 so the pick updates the feed location
                // instead.
                mBottomSheetDialog = new BottomSheetDialog(this,R.style.WideDialog);
                View sheetView = getLayoutInflater().inflate(R.layout.item_location, null);
                LinearLayout newLoc=sheetView.findViewById(R.id.new_location);
                newLoc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mBottomSheetDialog.dismiss();
                        if (ActivityCompat.checkSelfPermission(Setting_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(Setting_Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(Setting_Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1111);
                            return;
                        }
                        Intent intent = new Intent(Setting_Activity.this, Location_Get_Activity.class);
                        startActivityForResult(intent, 101);
                    }
                });
                mBottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();
                break;

            case R.id.male_click:
                // Only the local choice and the highlight change here. The value reaches the
                // server on back press.
                show = "1";
                setBorder(1);
                break;
            case R.id.female_click:
                show = "2";
                setBorder(2);
                break;
            case R.id.all_click:
                show = "3";
                setBorder(3);
                break;
            case R.id.km_click:
                // Changes the labels and also saves the unit, which stops onCreate from choosing
                // one from the SIM from then on.
                setDistance(0);
                Prefrancemanager.putDistance(true);
                break;
            case R.id.mi_click:
                setDistance(1);
                Prefrancemanager.putDistance(false);
                break;
            case R.id.logout_click:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The confirmation cannot be dismissed by tapping outside. Only "Yes" calls
                // logoutAccount, whose reply is handled in OnResponse as LOGOUT_ACCOUNT.
                builder.setMessage("Are you sure you want to logout ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        logoutAccount();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
                // The positive button is created during show(), so it is coloured after show() is
                // called.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.location_gray));
                break;
            case R.id.delete_click:
                deleteDialog();
                break;
            case R.id.wholike_click:
                // The who-liked-me screen needs the regular subscription. Otherwise the same
                // upsell as the location row opens.
                if (Prefrancemanager.getSubscriptionRegular()) {
                    startActivity(new Intent(this, Likeme_Activity.class));
                } else {
                    subscriptionClass = new Subscription_Class(this);
                    subscriptionClass.initDialog(0, Constant.pre_regular_title, Constant.pre_regular_dis, Constant.pre_regular_period, Constant.pre_regular_prise);
                }
                break;
            case R.id.boost_click:
                if (Prefrancemanager.getSubscriptionSwipe()) {

                } else {
                    // The upsell uses type 1 with the swipe-plan texts.
                    subscriptionClass = new Subscription_Class(this);
                    subscriptionClass.initDialog(1, Constant.pre_swipe_title, Constant.pre_swipe_dis, Constant.pre_swipe_period, Constant.pre_swipe_prise);
                }
                break;
            case R.id.privacy_click:
                // Privacy and terms share one screen, told apart by the "type" extra: 0 for
                // privacy_click and 1 for term_click.
                Intent p_intent = new Intent(this, Privacy_Activity.class);
                p_intent.putExtra("type", 0);
                startActivity(p_intent);
                break;
            case R.id.term_click:
                Intent t_intent = new Intent(this, Privacy_Activity.class);
                t_intent.putExtra("type", 1);
                startActivity(t_intent);
                break;
            case R.id.help_click:
                try {
                    // Builds a send intent to the support address from string resources and limits
                    // it to the Gmail package. Any exception thrown while building or starting it
                    // is caught and shown as a toast.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.help_support)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    intent.putExtra(Intent.EXTRA_CC, new String[]{"copy@mailbox.example"});
                    intent.setType("text/html");
                    intent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(intent, "Send mail"));
                } catch (Exception e) {
                    Toast.makeText(this, "Not installed Gmail", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A new dialog is built on each call. Delete calls deleteAccount before dismissing, and the
     * reply arrives in OnResponse as DELETE_ACCOUNT.
     */
    private void deleteDialog() {
        delete_dialog = new Dialog(this, R.style.WideDialog);
        delete_dialog.setContentView(R.layout.dialog_delete_account);
        delete_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button del_cancel = delete_dialog.findViewById(R.id.del_cancel);
        Button del_delete = delete_dialog.findViewById(R.id.del_delete);
        del_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_dialog.dismiss();
            }
        });
        del_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAccount();
                delete_dialog.dismiss();

            }
        });
        delete_dialog.show();
        // Set after show(). Because the dialog is not cancelable, only the two buttons close it.
        delete_dialog.setCancelable(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only when both permissions were granted. The length check guards the
        // two index reads. If only one permission is granted, nothing opens. Code 1110 continues
        // with 100 and 1111 with 101, matching the two rows in onClick.
        if (requestCode == 1110 && grantResults.length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Setting_Activity.this, Location_Get_Activity.class);
                startActivityForResult(i, 100);
            }
        }
        else if (requestCode == 1111 && grantResults.length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent i= new Intent(Setting_Activity.this, Location_Get_Activity.class);
                startActivityForResult(i, 101);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, including those from the subscription flow.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The picker must return "lat" and "long" as string extras that parse as doubles.
                Double dlat = Double.parseDouble(data.getStringExtra("lat"));
                Double dlong = Double.parseDouble(data.getStringExtra("long"));
                // For a profile-location pick, the request carries only the place names from the
                // geocoder, not the coordinates.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", user.getUserId());
                map.put("user_token", user.getUserToken());
                Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(dlat, dlong, 1);

                    if (addresses != null && addresses.size() > 0) {
                        // Each of country, state and city is added only when non-empty. City falls
                        // back to the sub-admin area when locality is empty, matching the label
                        // logic.
                        if (!TextUtils.isEmpty(addresses.get(0).getCountryName())) {
                            map.put("country", addresses.get(0).getCountryName());
                            Log.d("Data", "onActivityResult: ====>" + addresses.get(0).getCountryName());
                        }
                        if (!TextUtils.isEmpty(addresses.get(0).getAdminArea())) {
                            map.put("state", addresses.get(0).getAdminArea());
                            Log.d("Data", "onActivityResult: ====>" + addresses.get(0).getAdminArea());
                        }
                        if (!TextUtils.isEmpty(addresses.get(0).getLocality())) {
                            map.put("city", addresses.get(0).getLocality());
                            Log.d("Data", "onActivityResult: ====>" + addresses.get(0).getLocality());
                            if (!TextUtils.isEmpty(addresses.get(0).getLocality()) && !TextUtils.isEmpty(addresses.get(0).getAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getCountryName())) {
                                location_show.setText(addresses.get(0).getLocality() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName());
                            }

                        } else {
                            if (!TextUtils.isEmpty(addresses.get(0).getSubAdminArea())) {
                                map.put("city", addresses.get(0).getSubAdminArea());
                                Log.d("Data", "onActivityResult: ====>" + addresses.get(0).getSubAdminArea());
                                if (!TextUtils.isEmpty(addresses.get(0).getSubAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getCountryName())) {
                                    location_show.setText(addresses.get(0).getSubAdminArea() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName());
                                }
                            }
                        }
                    }
                    // This call sits inside the try, so a geocoder I/O failure means no update is
                    // sent for a profile-location pick.
                    updateLocation(map, 1,1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else  if (requestCode == 101) {
                Double  dlat = Double.parseDouble(data.getStringExtra("lat"));
                Double dlong = Double.parseDouble(data.getStringExtra("long"));
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", user.getUserId());
                map.put("user_token", user.getUserToken());

                // For a feed-location pick, the request carries the raw coordinates. The geocoded
                // names only change the label.
                map.put("lat", String.valueOf(dlat));
                map.put("long", String.valueOf(dlong));
                Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(dlat, dlong, 1);

                    if (addresses != null && addresses.size() > 0) {
                        if (!TextUtils.isEmpty(addresses.get(0).getLocality())) {
                            if (!TextUtils.isEmpty(addresses.get(0).getLocality()) && !TextUtils.isEmpty(addresses.get(0).getAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getCountryName()))
                                feed_location_show.setText(addresses.get(0).getLocality() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName());
                        } else {
                            if (!TextUtils.isEmpty(addresses.get(0).getSubAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getSubAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getAdminArea()) && !TextUtils.isEmpty(addresses.get(0).getCountryName()))
                                feed_location_show.setText(addresses.get(0).getSubAdminArea() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName());

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The picked coordinates are sent even when the geocoder fails.
                updateLocation(map, 1,1);
            }
            else {
                // Any other request code is handed to Subscription_Class.
                Subscription_Class.activityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void OnResponse(JSONObject jsonObject, ApiCall type) {
        if (type == ApiCall.DELETE_ACCOUNT) {
            // NEW_TASK with CLEAR_TASK starts Home_Activity in a fresh task and removes this
            // screen and its back stack. The stored user, local table and login preferences are
            // cleared before the new screen starts.
            Intent i = new Intent(this, Home_Activity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            setMainUser(null);
            Prefrancemanager.putInstagram("");
            Prefrancemanager.putLogin(true);

            if (!Prefrancemanager.getLogin()) {
                LoginManager.getInstance().logOut();
            }
            Prefrancemanager.putUserLogin(false);
            database.deleteTable();
            startActivity(i);
            FirebaseAuth.getInstance().signOut();
        } else if (type == ApiCall.UPDATE_PROFILE) {
            try {
                // ResponseData becomes the new stored user. Only then does super.onBackPressed
                // close the screen, so if the reply never arrives or fails to parse, the screen
                // stays open.
                setMainUser(jsonObject.getJSONObject("ResponseData").toString());
                super.onBackPressed();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == ApiCall.UPDATE_LOCATION) {
            try {
                // The stored user is refreshed but the screen stays open. The location labels were
                // already set in onActivityResult.
                setMainUser(jsonObject.getJSONObject("ResponseData").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == ApiCall.LOGOUT_ACCOUNT) {
            // Same cleanup as account deletion, done in a different order, ending with
            // Home_Activity in a cleared task.
            FirebaseAuth.getInstance().signOut();
            Intent i = new Intent(this, Home_Activity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!Prefrancemanager.getLogin()) {
                LoginManager.getInstance().logOut();
            }
            Prefrancemanager.putUserLogin(false);
            database.deleteTable();
            Prefrancemanager.putInstagram("");
            Prefrancemanager.putLogin(true);
            setMainUser(null);
            startActivity(i);
        }
    }

    /**
     * 0 selects km and 1 selects miles, and any other value does nothing. Only the highlight, the
     * label and temp_dis_type change. Saving the unit is left to the km and mi click handlers.
     */
    private void setDistance(int select_type) {
        if (select_type == 0) {
            km_click.setBackground(getResources().getDrawable(R.drawable.theme_back));
            km_click.setTextColor(getResources().getColor(R.color.White));
            mi_click.setBackground(getResources().getDrawable(R.drawable.relation_back));
            mi_click.setTextColor(getResources().getColor(R.color.Black));
            distance_show.setText(distance_seek.getProgress() + " KM");
            temp_dis_type = true;
        } else if (select_type == 1) {
            km_click.setBackground(getResources().getDrawable(R.drawable.relation_back));
            km_click.setTextColor(getResources().getColor(R.color.Black));
            mi_click.setBackground(getResources().getDrawable(R.drawable.theme_back));
            mi_click.setTextColor(getResources().getColor(R.color.White));
            // kilometres to miles
            distance_show.setText((int)(distance_seek.getProgress() * 0.621371) + " Mi.");
            temp_dis_type = false;
        }
    }

    private void setBorder(int select_type) {
        // The border width is the _1sdp dimension in pixels. Each case gives exactly one avatar
        // that width and sets the other two to zero.
        margin = getResources().getDimensionPixelSize(R.dimen._1sdp);
        switch (select_type) {
            case 1:
                male_click.setBorderWidth(margin);
                female_click.setBorderWidth(0);
                all_click.setBorderWidth(0);
                break;
            case 2:
                male_click.setBorderWidth(0);
                female_click.setBorderWidth(margin);
                all_click.setBorderWidth(0);
                break;
            case 3:
                male_click.setBorderWidth(0);
                female_click.setBorderWidth(0);
                all_click.setBorderWidth(margin);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        HashMap<String, String> map = new HashMap<>();

        map.put("user_id", user.getUserId());
        map.put("user_token", user.getUserToken());
        map.put("looking_for", show);
        map.put("age_range", age);
        map.put("distance", distance);
        updateProfile(map, 1, 0);
    }


}
