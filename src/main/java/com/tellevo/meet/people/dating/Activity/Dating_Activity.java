/*
 * Hosts the main screen: a four-page ViewPager with a bottom bar of four buttons whose label and
 * icon show which page is selected, plus dispatch of a pending notification. On create, and on
 * every new intent, it reads the stored notification type and either opens another screen,
 * switches to the chat page, or requests user info and opens the chat once the response arrives.
 * Page selection, button clicks and notification handling all keep `temp` and the bar in step
 * through `setButton`. Leaving by back clears the stored app-mode flag and disconnects the shared
 * socket.
 */
package com.tellevo.meet.people.dating.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Adapter.Dating_Viewpager_Adapter;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.UsersInfo;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Fragment.Chat_Fragment;
import com.tellevo.meet.people.dating.Fragment.Dating_Fragment;
import com.tellevo.meet.people.dating.Fragment.Notification_Fragment;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;

import io.socket.client.Socket;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Dating_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Logged-in user read through `getMainUser()`. It is read again each time page 0 is selected,
     * so profile changes made meanwhile are picked up.
     */
    private MainUser user;
    private CustomTextView text_dating, text_chat, text_notification, text_profile;
    private ImageView image_dating, image_chat, image_notification, image_profile;
    public static ViewPager dating_viewpager;
    private LinearLayout dating, chat, notification, profile;
    /**
     * Index of the selected page; -1 until the end of `onCreate` sets it from the pager.
     */
    int temp = -1;
    /**
     * Search filters as they were when the dating list was last loaded; `onPageSelected(0)`
     * compares them with the current user to decide whether to reload.
     */
    private String age_range, distance, lat, _long, lookfor;
    private Socket socket;
    /**
     * Sender id and chat id of the pending notification, kept so that `OnResponse` can build the
     * chat intent after the user-info request returns.
     */
    private String chat_user, chat_id;
    private Subscription_Class subscription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating);
        // Captures the filter baseline here, before any page is shown.
        user = getMainUser();
        lookfor = user.getLookingFor();
        age_range = user.getAgeRange();
        distance = user.getDistance();
        lat = user.getLat();
        _long = user.getLong();
        // Order matters: the views must be found before listeners and the adapter are attached,
        // and the adapter must be set before the notification branch below moves the pager.
        initView();
        initListener();
        initAdapter();
        Prefrancemanager.putVideoCall(false);
        // Lifts StrictMode thread restrictions for the main thread, so work that StrictMode would
        // otherwise flag there is allowed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        // The extra only gates the branch; the notification details themselves are read from
        // `Prefrancemanager`, not from the intent.
        if (getIntent().hasExtra("chat_user")) {
            // Creates and connects the shared socket only when none exists yet, so an existing
            // connection is reused.
            if (Socketio_Class.socket == null) {
                Socketio_Class socketio_class = new Socketio_Class(this, user);
                socketio_class.socketConnect();
            }

            int type = Prefrancemanager.getNotiType();

            chat_user = Prefrancemanager.getNotiMessageBy();
            chat_id = Prefrancemanager.getNotiChatId();

            // For type 3 no screen opens yet: `userInfo` sends the request, and `OnResponse` opens
            // `Chat_Activity` using `chat_id` and `chat_user` set just above.
            if (type == 3) {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", user.getUserId());
                map.put("user_token", user.getUserToken());
                map.put("id", chat_user);
                userInfo(map);
            } else if (type == 2) {

                Intent intent = new Intent(Dating_Activity.this, Dating_Detail_Activity.class);
                intent.putExtra("type", 1);
                intent.putExtra("data", Prefrancemanager.getNotiMessageBy());
                startActivity(intent);
            } else if (type == 1) {
                // The inner chat pager may not exist yet if the chat fragment was never created,
                // or be left from a closed main screen, hence the checks.
                if (Chat_Fragment.message_viewpager != null && Chat_Fragment.message_viewpager.isAttachedToWindow()) {
                    Chat_Fragment.message_viewpager.setCurrentItem(1);
                }
                // Changing the page fires `onPageSelected(1)`, which refreshes the chat fragment
                // when its view exists; `temp` and the bar are then set directly as well.
                dating_viewpager.setCurrentItem(1);
                temp = 1;
                setButton(1);
            } else if (type == 6) {
                // For type 6 the notifier is passed as `message_to`; for type 5 below,
                // `message_to` is the current user and the notifier goes in `message_by`.
                Intent intent = new Intent(Dating_Activity.this, Videocall_Activity.class);
                intent.putExtra("call", 0);
                intent.putExtra("chat_id", Prefrancemanager.getNotiChatId());
                intent.putExtra("message_to", Prefrancemanager.getNotiMessageBy());
                intent.putExtra("user_id", user.getUserId());
                intent.putExtra("user_token", user.getUserToken());
                intent.putExtra("chat_name", Prefrancemanager.getNotiMessageByName());
                startActivity(intent);
            } else if (type == 5) {
                Intent intent = new Intent(Dating_Activity.this, Calling_Activity.class);
                intent.putExtra("call", 0);
                intent.putExtra("chat_id", Prefrancemanager.getNotiChatId());
                intent.putExtra("message_to", user.getUserId());
                intent.putExtra("message_by", Prefrancemanager.getNotiMessageBy());
                intent.putExtra("user_id", user.getUserId());
                intent.putExtra("user_token", user.getUserToken());
                intent.putExtra("chat_name", Prefrancemanager.getNotiMessageByName());
                startActivity(intent);
            }
        }
        // Syncs the bar with whatever page is now current: 1 after a type-1 notification,
        // otherwise the pager's default item.
        temp = dating_viewpager.getCurrentItem();
        setButton(temp);
    }

    private void initAdapter() {

        // The count of 4 matches the four bar buttons and the indices 0 to 3 used in `setButton`
        // and `onClick`.
        Dating_Viewpager_Adapter adapter = new Dating_Viewpager_Adapter(getSupportFragmentManager(), this, 4);

        dating_viewpager.setAdapter(adapter);

        // With four pages, a limit of 4 keeps every page's fragment alive, so `instantiateItem`
        // below hands back the existing fragment rather than a fresh one.
        dating_viewpager.setOffscreenPageLimit(4);
        dating_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                temp = position;
                setButton(position);
                if (position == 0) {
                    user = getMainUser();

                    // Reload the dating list only when the search filters have changed
                    if (!lookfor.equals(user.getLookingFor()) || !age_range.equals(user.getAgeRange()) ||
                            !distance.equals(user.getDistance()) ||
                            !lat.equals(user.getLat()) ||
                            !_long.equals(user.getLong())) {

                        lookfor = user.getLookingFor();
                        age_range = user.getAgeRange();
                        distance = user.getDistance();
                        lat = user.getLat();
                        _long = user.getLong();
                        // The cast holds because page 0 is expected to be a `Dating_Fragment`;
                        // pages 1 and 2 likewise assume `Chat_Fragment` and
                        // `Notification_Fragment`.
                        Dating_Fragment fragment = (Dating_Fragment) dating_viewpager.getAdapter().instantiateItem(dating_viewpager, position);
                        fragment.setAdapter();
                        dating_viewpager.getAdapter().notifyDataSetChanged();
                    }
                } else if (position == 1) {
                    Chat_Fragment fragment = (Chat_Fragment) dating_viewpager.getAdapter().instantiateItem(dating_viewpager, position);
                    // A chat tab not made yet (opened from a notification at start) loads by itself.
                    if (fragment.getView() != null) fragment.setAdapter();
                    dating_viewpager.getAdapter().notifyDataSetChanged();
                } else if (position == 2) {
                    // The notifications list is reloaded on every visit to page 2, with no change
                    // check.
                    Notification_Fragment fragment = (Notification_Fragment) dating_viewpager.getAdapter().instantiateItem(dating_viewpager, position);
                    fragment.setAdapter();
                    dating_viewpager.getAdapter().notifyDataSetChanged();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Socketio_Class.socket == null) {
            Socketio_Class socketio_class = new Socketio_Class(this, user);
            socketio_class.socketConnect();
        }

        int type = Prefrancemanager.getNotiType();

        chat_user = Prefrancemanager.getNotiMessageBy();
        chat_id = Prefrancemanager.getNotiChatId();

        if (type == 3) {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user.getUserId());
            map.put("user_token", user.getUserToken());
            map.put("id", chat_user);
            userInfo(map);
        } else if (type == 2) {

            Intent intent1 = new Intent(Dating_Activity.this, Dating_Detail_Activity.class);
            intent1.putExtra("type", 1);
            intent1.putExtra("data", Prefrancemanager.getNotiMessageBy());
            startActivity(intent1);
        } else if (type == 1) {
            // Unlike `onCreate`, this checks only that the inner pager exists.
            if (Chat_Fragment.message_viewpager != null) {
                Chat_Fragment.message_viewpager.setCurrentItem(1);
            }
            dating_viewpager.setCurrentItem(1);
            temp = 1;
            setButton(1);
        } else if (type == 6) {
            Intent intents = new Intent(Dating_Activity.this, Videocall_Activity.class);
            intents.putExtra("call", 0);
            intents.putExtra("chat_id", Prefrancemanager.getNotiChatId());
            intents.putExtra("message_to", Prefrancemanager.getNotiMessageBy());
            intents.putExtra("user_id", user.getUserId());
            intents.putExtra("user_token", user.getUserToken());
            intents.putExtra("chat_name", Prefrancemanager.getNotiMessageByName());
            startActivity(intents);
        } else if (type == 5) {
            Intent intent2 = new Intent(Dating_Activity.this, Calling_Activity.class);
            intent2.putExtra("call", 0);
            intent2.putExtra("chat_id", Prefrancemanager.getNotiChatId());
            intent2.putExtra("message_to", user.getUserId());
            intent2.putExtra("message_by", Prefrancemanager.getNotiMessageBy());
            intent2.putExtra("user_id", user.getUserId());
            intent2.putExtra("user_token", user.getUserToken());
            intent2.putExtra("chat_name", Prefrancemanager.getNotiMessageByName());
            startActivity(intent2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void OnResponse(JSONObject responce, ApiCall call) {
        // Only user-info responses are handled; other calls are ignored.
        if (call == ApiCall.USER_INFO) {
            try {
                JSONObject result = responce.getJSONObject("ResponseData");

                // Gson maps the "ResponseData" object onto `UsersInfo`, which is then passed to
                // `Chat_Activity` as an extra.
                UsersInfo info = new Gson().fromJson(result.toString(), UsersInfo.class);

                Intent intent = new Intent(this, Chat_Activity.class);
                intent.putExtra("chat_id", chat_id);
                intent.putExtra("chat_user_info", info);
                intent.putExtra("chat_created_by", chat_user);
                intent.putExtra("chat_created_to", user.getUserId());

                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void initListener() {
        dating.setOnClickListener(this);
        chat.setOnClickListener(this);
        notification.setOnClickListener(this);
        profile.setOnClickListener(this);
    }

    private void initView() {
        dating_viewpager = findViewById(R.id.dating_viewpager);
        dating = findViewById(R.id.dating);
        chat = findViewById(R.id.chat);
        notification = findViewById(R.id.notification);
        profile = findViewById(R.id.profile);
        text_dating = findViewById(R.id.text_dating);
        text_chat = findViewById(R.id.text_chat);
        text_notification = findViewById(R.id.text_notification);
        text_profile = findViewById(R.id.text_profile);
        image_dating = findViewById(R.id.image_dating);
        image_chat = findViewById(R.id.image_chat);
        image_notification = findViewById(R.id.image_notification);
        image_profile = findViewById(R.id.image_profile);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each bar button moves the pager, records the index in `temp` and redraws the bar.
        // `setCurrentItem` also fires `onPageSelected`, which sets `temp` and the bar when the
        // page actually changes.
        switch (v.getId()) {
            case R.id.dating:
                dating_viewpager.setCurrentItem(0);
                temp = 0;
                setButton(0);
                break;
            case R.id.chat:
                // The chat button resets the inner chat pager to its first page, whereas a type-1
                // notification moves it to page 1.
                if (Chat_Fragment.message_viewpager != null) {
                    Chat_Fragment.message_viewpager.setCurrentItem(0);
                }
                dating_viewpager.setCurrentItem(1);
                temp = 1;
                setButton(1);
                break;
            case R.id.notification:
                dating_viewpager.setCurrentItem(2);
                temp = 2;
                setButton(2);
                break;
            case R.id.profile:
                dating_viewpager.setCurrentItem(3);
                temp = 3;
                setButton(3);
                break;
        }
    }

    /**
     * Shows the label only for the selected button and swaps each icon between its selected and
     * unselected drawable. An index outside 0 to 3, such as the initial -1, leaves the bar
     * unchanged.
     */
    public void setButton(int index) {
        switch (index) {
            case 0:
                text_dating.setVisibility(View.VISIBLE);
                text_chat.setVisibility(View.GONE);
                text_notification.setVisibility(View.GONE);
                text_profile.setVisibility(View.GONE);
                image_dating.setImageDrawable(getResources().getDrawable(R.drawable.iv_dating_sel));
                image_chat.setImageDrawable(getResources().getDrawable(R.drawable.iv_chat_unsel));
                image_notification.setImageDrawable(getResources().getDrawable(R.drawable.iv_notification_unsel));
                image_profile.setImageDrawable(getResources().getDrawable(R.drawable.iv_profile_unsel));
                break;
            case 1:
                text_dating.setVisibility(View.GONE);
                text_chat.setVisibility(View.VISIBLE);
                text_notification.setVisibility(View.GONE);
                text_profile.setVisibility(View.GONE);
                image_dating.setImageDrawable(getResources().getDrawable(R.drawable.iv_dating_unsel));
                image_chat.setImageDrawable(getResources().getDrawable(R.drawable.iv_chat_sel));
                image_notification.setImageDrawable(getResources().getDrawable(R.drawable.iv_notification_unsel));
                image_profile.setImageDrawable(getResources().getDrawable(R.drawable.iv_profile_unsel));
                break;
            case 2:
                text_dating.setVisibility(View.GONE);
                text_chat.setVisibility(View.GONE);
                text_notification.setVisibility(View.VISIBLE);
                text_profile.setVisibility(View.GONE);
                image_dating.setImageDrawable(getResources().getDrawable(R.drawable.iv_dating_unsel));
                image_chat.setImageDrawable(getResources().getDrawable(R.drawable.iv_chat_unsel));
                image_notification.setImageDrawable(getResources().getDrawable(R.drawable.iv_notification_sel));
                image_profile.setImageDrawable(getResources().getDrawable(R.drawable.iv_profile_unsel));
                break;
            case 3:
                text_dating.setVisibility(View.GONE);
                text_chat.setVisibility(View.GONE);
                text_notification.setVisibility(View.GONE);
                text_profile.setVisibility(View.VISIBLE);
                image_dating.setImageDrawable(getResources().getDrawable(R.drawable.iv_dating_unsel));
                image_chat.setImageDrawable(getResources().getDrawable(R.drawable.iv_chat_unsel));
                image_notification.setImageDrawable(getResources().getDrawable(R.drawable.iv_notification_unsel));
                image_profile.setImageDrawable(getResources().getDrawable(R.drawable.iv_profile_sel));
                break;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // An open chat search view consumes the back press first; only when it declines does the
        // activity clear the app-mode flag, disconnect the shared socket and finish through the
        // default back handling.
        if (Chat_Fragment.searchView != null) {
            if (Chat_Fragment.searchView.onBackPressed())
                return;
            else {
                // Same shutdown as the else branch below, so both exits leave the socket
                // disconnected and app mode off.
                Prefrancemanager.putAppMode(false);
                socket = Socketio_Class.socket;
                if (socket != null) {
                    socket.disconnect();
                }
                super.onBackPressed();
            }

        } else {
            Prefrancemanager.putAppMode(false);
            socket = Socketio_Class.socket;
            if (socket != null) {
                socket.disconnect();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 101, a denial or an empty result shows a toast.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Activity.RESULT_OK) {
            if (subscription != null)
                Subscription_Class.activityResult(requestCode, resultCode, data);
        }

    }

}
