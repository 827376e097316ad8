/*
 * Shows one other user's profile and lets the viewer like, pass, report or share it. onCreate
 * picks one of two paths. With no intent data, the profile id and a type come from extras and
 * initGet requests the profile. With a link, the text after the link prefix is sent as a unique-id
 * lookup. Both replies reach OnResponse, which parses ResponseData into usersInfo and fills the
 * views through initSet. The like, report and share actions then read usersInfo and details. When
 * opened from a link, going back starts Dating_Activity instead of returning through the back
 * stack.
 */
package com.tellevo.meet.people.dating.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Adapter.Details_Viewpager;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.UsersInfo;
import com.tellevo.meet.people.dating.Custom.CustomEditTextView;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Fragment.Dating_Fragment;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;

import io.socket.client.Socket;

import java.util.Calendar;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class Dating_Detail_Activity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private ViewPager images_viewpager;
    private CircleIndicator indicator;
    private ImageView like_details,unlike_details;
    private TextView user_name,user_city,user_education,user_work,user_relationship,bio_show,user_gender;
    /**
     * Id of the profile shown, sent by like/dislike and by every report. It comes from the "data"
     * extra, or on the link path from usersInfo.getUserId() once the lookup answers. Until then it
     * is null.
     */
    private String details;
    private ImageView back_dating,option_menu;
    private MainUser user;
    private Dialog report_dialog,other_dialog;
    private Socket socket;
    /**
     * Non-null only when the screen was started by a link. It switches onBackPressed and the
     * like/unlike handling to the link behaviour.
     */
    private Uri uri;
    /**
     * Read from the "type" extra, defaulting to 0 when absent. A value of 0 makes like/unlike
     * swipe Dating_Fragment's card stack; any other value sends likeDislike instead.
     */
    private int type;
    private ImageView image;
    private CardView thought;
    /**
     * Stays null until a profile reply is parsed. initSet, the report dialogs and sharing all read
     * it, which is why onClick opens the menu only when it is set.
     */
    private UsersInfo usersInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_detail);

        uri=getIntent().getData();
        user = getMainUser();
        // initView must run before initListener, because the listeners are attached to the views
        // that initView looks up.
        initView();
        initListener();
        if (uri==null){
            details = getIntent().getStringExtra("data");
            type = getIntent().getIntExtra("type", 0);
            initGet();
        }else{
            if (getMainUser()!=null){
                // Opened from a shared profile link: the path is the user's unique id
                String uniqueId=uri.toString().replace("https://bit.ly/","");

                // Reuses the shared socket held by Socketio_Class. When there is none, a new
                // Socketio_Class is built for the current user and connected.
                socket = Socketio_Class.socket;
                if (socket==null){
                    Socketio_Class socketio_class = new Socketio_Class(this, user);
                    socketio_class.socketConnect();
                }

                Log.d("Data", "onCreate: ====>"+uniqueId);
                // A link with nothing after the prefix gives an empty id. No lookup is made in
                // that case; the user is sent to Dating_Activity and this screen closes.
                if (!TextUtils.isEmpty(uniqueId)){
                    HashMap<String,String> param=new HashMap<>();
                    param.put("user_id",user.getUserId());
                    param.put("user_token",user.getUserToken());
                    param.put("user_unique_id",uniqueId);
                    userInfoByUniqueId(param);
                }else{
                    startActivity(new Intent(this,Dating_Activity.class));
                    finish();
                }
            }else{
                // Reached when getMainUser returns null on the link path: the user goes to
                // Home_Activity instead of seeing the profile.
                startActivity(new Intent(this,Home_Activity.class));
                finish();
            }
        }
    }

    /**
     * Requests the profile by the id taken from the "data" extra, along with the viewer's id and
     * token. OnResponse parses the answer under ApiCall.USER_INFO.
     */
    private void initGet() {
        HashMap<String,String> param=new HashMap<>();
        param.put("user_id",user.getUserId());
        param.put("user_token",user.getUserToken());
        param.put("id",details);
        userInfo(param);
    }

    /**
     * Builds a new popup on each call. Its item taps come back to onMenuItemClick because this
     * activity is the listener.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu_dating);
        popup.show();
    }

    /**
     * Needs usersInfo to be set. A gender of "1" shows Male and any other value shows Female; the
     * bio card appears only when the bio is non-empty, and its text is trimmed.
     */
    private void initSet() {
        user_name.setText(usersInfo.getFirstName()+" "+usersInfo.getLastName()+", "+getAge(usersInfo.getBirthDate()));
        user_city.setText(usersInfo.getCity());
        user_education.setText(usersInfo.getEducation());
        user_work.setText(usersInfo.getWork());
        if (usersInfo.getGender().equals("1")){
            user_gender.setText("Male");
        }else{
            user_gender.setText("Female");
        }

        user_relationship.setText(usersInfo.getRelationship());
        if (!TextUtils.isEmpty(usersInfo.getBio())){
            bio_show.setText(usersInfo.getBio().trim());
            thought.setVisibility(View.VISIBLE);
        }else{
            thought.setVisibility(View.GONE);
        }

        // With at least one image, the pager and indicator show and the single image view hides.
        // Otherwise the single view shows a placeholder: gender "1" gets one drawable, and "2" or
        // any other value gets the other.
        if (usersInfo.getImages()!=null && usersInfo.getImages().size()!=0){
            indicator.setVisibility(View.VISIBLE);
            images_viewpager.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            Details_Viewpager details_viewpager=new Details_Viewpager(this,usersInfo.getImages(),usersInfo.getGender());
            images_viewpager.setAdapter(details_viewpager);
            indicator.setViewPager(images_viewpager);
        }else{
            indicator.setVisibility(View.GONE);
            images_viewpager.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);

            if (usersInfo.getGender().equalsIgnoreCase("1")){
                Glide.with(this).load(getResources().getDrawable(R.drawable.iv_card_placeholder)).into(image);
            }else if (usersInfo.getGender().equalsIgnoreCase("2")){
                Glide.with(this).load(getResources().getDrawable(R.drawable.iv_card_placeholder_1)).into(image);
            }else{
                Glide.with(this).load(getResources().getDrawable(R.drawable.iv_card_placeholder_1)).into(image);
            }
        }

        // Runs after the branch above and overrides its indicator setting. For example, a list of
        // one image still shows the pager but hides the dots, since there is nothing to page to.
        if (usersInfo.getImages()==null || usersInfo.getImages().size()<=1){
            indicator.setVisibility(View.GONE);
        }else{
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the birth date as year-month-day joined by "-". A string with fewer than three parts
     * fails on the array index, and a non-numeric part fails in parseInt.
     */
    private String getAge(String dob) {

        String[] separated = dob.split("-");
        String year = separated[0];
        String month = separated[1];
        String day = separated[2];
        Calendar dateOfBirth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based
        dateOfBirth.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        // Year difference, lowered by one while this year's birthday is still ahead. For example,
        // a birthday on 15 June and today on 2 March turns a difference of 34 into 33.
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // The computed age is returned as text so initSet can append it after the name.
        Integer ageInt = new Integer(age);
        String ageS = ageInt.toString();

        return ageS;
    }

    private void initListener() {
        like_details.setOnClickListener(this);
        unlike_details.setOnClickListener(this);
        back_dating.setOnClickListener(this);
        option_menu.setOnClickListener(this);
    }

    private void initView() {
        images_viewpager=findViewById(R.id.images_viewpager);
        indicator=findViewById(R.id.indicator);
        like_details=findViewById(R.id.like_details);
        unlike_details=findViewById(R.id.unlike_details);
        user_name=findViewById(R.id.user_name);
        user_city=findViewById(R.id.user_city);
        user_education=findViewById(R.id.user_education);
        user_work=findViewById(R.id.user_work);
        user_relationship=findViewById(R.id.user_relationship);
        bio_show=findViewById(R.id.bio_show);
        user_gender=findViewById(R.id.user_gender);
        back_dating=findViewById(R.id.back_dating);
        option_menu=findViewById(R.id.option_menu);
        image=findViewById(R.id.image);
        thought=findViewById(R.id.thought);
    }

    @Override
    public void onClick(View v) {
        // Like and unlike first call onBackPressed and only then act. On the link path that
        // already starts Dating_Activity and finishes this screen before likeDislike is sent.
        switch (v.getId()){
            case R.id.like_details:
                onBackPressed();
                if (uri==null){
                    // With no link and type 0, the choice is made by swiping the current card of
                    // Dating_Fragment's card stack through its static manager. Top means like, and
                    // the unlike case below uses Bottom.
                    if (type==0){
                        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                                .setDirection(Direction.Top)
                                .setDuration(Duration.Normal.duration)
                                .setInterpolator(new AccelerateInterpolator())
                                .build();
                        Dating_Fragment.manager.setSwipeAnimationSetting(setting);
                        Dating_Fragment.card_satck_view.swipe();
                    }else{
                        // For any other type the choice is sent directly: "1" for like and "2" for
                        // unlike. It is sent only once details holds an id.
                        if (details!=null){
                            likeDislike(details, "1");
                        }
                    }
                }else{
                    // On the link path details is filled in only after the unique-id reply. A tap
                    // before that just leaves the screen.
                    if (details!=null){
                        likeDislike(details, "1");
                    }
                }
                break;

            case R.id.unlike_details:
                onBackPressed();
                if (uri==null){
                    // Mirrors the like case with a downward swipe. The direct request sends "2".
                    if (type==0){
                        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                                .setDirection(Direction.Bottom)
                                .setDuration(Duration.Normal.duration)
                                .setInterpolator(new AccelerateInterpolator())
                                .build();
                        Dating_Fragment.manager.setSwipeAnimationSetting(setting);
                        Dating_Fragment.card_satck_view.swipe();
                    }else{
                        if (details!=null){
                            likeDislike(details, "2");
                        }
                    }
                }else{
                    if (details!=null){
                        likeDislike(details, "2");
                    }
                }
                break;

            case R.id.back_dating:
                onBackPressed();
                break;

            case R.id.option_menu:
                // The report dialogs need the profile, so the menu opens once it has loaded.
                if (usersInfo!=null) showPopup(v);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.report_profile:
                initReportDialog();
                break;
            case R.id.share_profile:
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text is the link prefix followed by the profile's unique id. This
                    // is the same form that onCreate strips off when the screen is opened from
                    // such a link.
                    String shareBody = "https://bit.ly/"+usersInfo.getUserUniqueId();

                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    startActivity(Intent.createChooser(sharingIntent, "Share..."));
                }catch (Exception e){
                }
                break;
        }
        return false;
    }

    @Override
    public void OnResponse(JSONObject response, ApiCall apiCall) {
        if (apiCall == ApiCall.USER_REPORTING){
            Toast.makeText(this, "Successfull Reported...", Toast.LENGTH_SHORT).show();
        }else if(apiCall==ApiCall.USER_INFO){
            try {
                // A missing ResponseData throws JSONException here. It is only printed, so the
                // screen stays empty.
                JSONObject jsonObject = response.getJSONObject("ResponseData");
                usersInfo = new Gson().fromJson(jsonObject.toString(), UsersInfo.class);
                Log.d("Data", "OnResponse: ====>"+jsonObject.toString());
                initSet();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(apiCall==ApiCall.USER_INFO_BY_UNIQUE_ID){
            try {
                // A null or absent ResponseData means no profile matched the unique id.
                // onBackPressed then takes the link branch and opens Dating_Activity.
                if (!response.isNull("ResponseData")){
                    JSONObject jsonObject = response.getJSONObject("ResponseData");
                    Log.d("Data", "OnResponse: ====>"+jsonObject.toString());
                    usersInfo = new Gson().fromJson(jsonObject.toString(), UsersInfo.class);
                    // details is filled in here so that like, unlike and the reports have an id to
                    // send on the link path.
                    details = usersInfo.getUserId();
                    initSet();
                }else{
                    onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog each time it is called. Three rows send fixed reasons, and the fourth
     * row swaps this dialog for the free-text one.
     */
    private void initReportDialog() {
        report_dialog=new Dialog(this,R.style.WideDialog);
        report_dialog.setContentView(R.layout.dialog_report);
        report_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LinearLayout in_msg = report_dialog.findViewById(R.id.in_msg);
        LinearLayout in_photo = report_dialog.findViewById(R.id.in_photo);
        LinearLayout feels_spam = report_dialog.findViewById(R.id.feels_spam);
        LinearLayout other = report_dialog.findViewById(R.id.other);

        in_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> param=new HashMap<>();
                param.put("user_id",user.getUserId());
                param.put("user_token",user.getUserToken());
                // reporting_for is the id of the profile shown. Each fixed reason sends its label
                // as the report text and then closes the dialog.
                param.put("reporting_for",details);
                param.put("reporting_text","Inappropriate Messages");
                userReporting(param);
                report_dialog.dismiss();
            }
        });

        in_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> param=new HashMap<>();
                param.put("user_id",user.getUserId());
                param.put("user_token",user.getUserToken());
                param.put("reporting_for",details);
                param.put("reporting_text","Inappropriate Photos");
                userReporting(param);
                report_dialog.dismiss();
            }
        });

        feels_spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> param=new HashMap<>();
                param.put("user_id",user.getUserId());
                param.put("user_token",user.getUserToken());
                param.put("reporting_for",details);
                param.put("reporting_text","Feels Like Spam");
                userReporting(param);
                report_dialog.dismiss();
            }
        });

        // Closes this dialog before opening the free-text dialog, so only one report dialog is
        // ever on screen.
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report_dialog.dismiss();
                initOtherDialog();
            }
        });

        report_dialog.show();
    }

    /**
     * The title greets the reported user by first name, so usersInfo must already be loaded.
     * onClick's check before showing the menu ensures that.
     */
    private void initOtherDialog() {
        other_dialog=new Dialog(this,R.style.WideDialog);
        other_dialog.setContentView(R.layout.dialog_other_report);
        other_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        CustomEditTextView other = other_dialog.findViewById(R.id.other);
        CustomTextView text = other_dialog.findViewById(R.id.title);
        Button cancel = other_dialog.findViewById(R.id.cancel);
        Button done = other_dialog.findViewById(R.id.done);

        text.setText("We won't tell "+usersInfo.getFirstName()+".");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                other_dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the trimmed input, so text made only of spaces counts as empty. In that
                // case the field shows an error and the dialog stays open; otherwise the trimmed
                // text is sent as the report and the dialog closes.
                if (!TextUtils.isEmpty(other.getText().toString().trim())){
                    HashMap<String,String> param=new HashMap<>();
                    param.put("user_id",user.getUserId());
                    param.put("user_token",user.getUserToken());
                    param.put("reporting_for",details);
                    param.put("reporting_text",other.getText().toString().trim());
                    userReporting(param);
                    other_dialog.dismiss();
                }else{
                    other.setError("Enter info");
                }
            }
        });
        other_dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (uri==null){
            super.onBackPressed();
        }else{
            startActivity(new Intent(this,Dating_Activity.class));
            finish();
        }
    }
}
