package com.tellevo.meet.people.dating.Constant;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.tellevo.meet.people.dating.ApiModels.UserData;

import java.io.File;

/**
 * Values shared by the screens: the sign-up state, the socket server, the fixed lists of the profile,
 * the texts of the premium dialogs and the folders of the chat files.
 */
public class Constant {

    public static UserData userData = new UserData();

    /** True while a chat screen is open; a message notification is shown only while it is false. */
    public static boolean active = false;

    public static final String CHAT_SERVER_URL = System.getProperty("dating.chat.url", "http://api.example:3000");

    /** The last known position of the device, null until Messages_Fragment reads it. */
    public static String latitude;
    public static String longitude;

    public static final String[] RELATIONSHIP = {"Single", "In a relationship", "Engaged", "Married",
            "Divorced", "Widowed", "It's complicated"};
    public static final String[] EDUCATION = {"High school", "Undergrduate", "Postgraduate", "Doctorate"};
    public static final String[] EDUCATION_SUB = {"Bachelor of Arts", "Bachelor of Science",
            "Bachelor of Commerce", "Bachelor of Engineering"};
    public static final String[] WORK = {"Student", "Employed", "Self-employed", "Unemployed", "Retired"};

    /** Countries whose distances are shown in kilometres (upper-case ISO codes); all others use miles. */
    public static final String[] asiaCountryList = {"AF", "AM", "AZ", "BH", "BD", "BT", "BN", "KH", "CN",
            "CY", "GE", "HK", "IN", "ID", "IR", "IQ", "IL", "JP", "JO", "KZ", "KW", "KG", "LA", "LB", "MO",
            "MY", "MV", "MN", "MM", "NP", "KP", "OM", "PK", "PS", "PH", "QA", "SA", "SG", "KR", "LK", "SY",
            "TW", "TJ", "TH", "TL", "TR", "TM", "AE", "UZ", "VN", "YE"};

    public static final String[] pre_regular_title = {"Unlimited chats", "Voice and video calls",
            "See who likes you", "Rewind", "Choose your location"};
    public static final String[] pre_regular_dis = {"Chat with every match, without limits",
            "Call your matches by voice or video", "See everyone who liked your profile",
            "Bring back the last profile you swiped", "Meet people in any city you choose"};
    public static final String[] pre_regular_period = {"1 Week", "1 Month", "1 Year"};
    public static final String[] pre_regular_prise = {"$19.99", "$69.99", "$499.99"};

    public static final String[] pre_swipe_title = {"More likes", "Boost"};
    public static final String[] pre_swipe_dis = {"Keep swiping when your daily likes run out",
            "Be one of the first profiles in your area"};
    public static final String[] pre_swipe_period = {"50 Likes", "100 Likes", "500 Likes"};
    public static final String[] pre_swipe_prise = {"$2.99", "$3.99", "$14.99"};

    /** Folders of the sent and the received chat files; files in them are shared through the FileProvider. */
    public static final String send_photos_path = folder("Sent Photos");
    public static final String send_videos_path = folder("Sent Videos");
    public static final String send_audio_path = folder("Sent Audio");
    public static final String photos_path = folder("Photos");
    public static final String videos_path = folder("Videos");
    public static final String audio_path = folder("Audio");

    private static String folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Autoswiper Dating", name);
        dir.mkdirs();
        return dir.getPath();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
