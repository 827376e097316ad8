/*
 * Application subclass that, when the process starts, sets up Firebase, Crashlytics and
 * AppMetrica, opens the private preference file "dating_app" and keeps one Billing object for
 * in-app purchases. The preference file and its editor are held in static fields, so every static
 * get/put pair below works only after onCreate has run; before that they reach a null field. Each
 * getter reads one key with its own default. Each setter writes through the single shared editor
 * and commits at once, so the value is on disk when the call returns. Activities reach the Billing
 * object through get(activity).getBilling().
 */
package com.tellevo.meet.people.dating.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellevo.meet.people.dating.R;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.PlayStoreListener;

public class Prefrancemanager extends Application {
    private static final String TAG = "Prefrancemanager";

    /**
     * Assigned once in onCreate and read by every static getter; it is null until then.
     */
    static SharedPreferences preferences;
    /**
     * One editor shared by all setters; each setter commits right after its put, so no change
     * waits for a later call to be written.
     */
    static SharedPreferences.Editor prefEditor;

    /**
     * Built with the Application as its context; its configuration hands the Checkout library the
     * Play Store public key it uses to check purchase signatures.
     */
    @Nonnull
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Nonnull
        @Override
        public String getPublicKey() {
            // The key is kept in encoded form and passed through Encryption.decrypt whenever the
            // library asks for it, so the decrypt runs on each call.
            return Encryption.decrypt("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgPstEIYaFJu7Qiaan4PJDNpfPBEoll8OkV0pxKpdIoZESdtgmC7xmJkHIC4HCPsfEo0vYZFplY67AaHkIYXPeTQP5MRRNUrIZ0WPMjoMf+TDDaQTzkfJi6BfoTnUatOkTsZR0QfTtwjBZeuPwkZmw1rDD9JyGAsmUHWBzT4K620eSNaPqRygKKjcckTSZNrwy+iO1gi/6u2YiaecOX1sRYP01XdEzy4cTlZbyyeYLNCuWaR672SaG7yZMNw7GlC+/8/XrBGhaEovuapwQMgV9VkJoG6IdRI2Dm35eU/WUDIeL0ELh9IbqAZ0/7VWvOu7ub9DqSRfsBOrW8J72Z2xlQIDAQAB",
                    "DECRYPTION_KEY_PLACEHOLDER");
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialized first so the Analytics and Crashlytics instances fetched next
        // have a default app to attach to.
        FirebaseApp.initializeApp(this);
        FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance();
        // Create an Yandex configuration
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.app_metrica_key)).build();
        // Initialize AppMetrica SDK
        YandexMetrica.activate(getApplicationContext(), config);
        // Automatic tracking of user activity
        YandexMetrica.enableActivityAutoTracking(this);
        // Opened before any activity can call the static accessors; MODE_PRIVATE keeps the file to
        // this app.
        preferences = this.getSharedPreferences("dating_app", Context.MODE_PRIVATE);
        prefEditor = preferences.edit();
        prefEditor.commit();

        // Shows a long toast reading "Changed" whenever the Play Store reports that purchases
        // changed. The listener is never removed, so it stays for the life of the process.
        mBilling.addPlayStoreListener(new PlayStoreListener() {
            @Override
            public void onPurchasesChanged() {
                Toast.makeText(Prefrancemanager.this, "Changed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Casts the activity's Application to this class; throws ClassCastException if the application
     * is some other class.
     */
    public static Prefrancemanager get(Activity activity) {
        return (Prefrancemanager) activity.getApplication();
    }

    @Nonnull
    public Billing getBilling() {
        return mBilling;
    }

    public static String getClickImage() {
        return preferences.getString("cimage", "");
    }

    public static void putClickImage(String value) {
        prefEditor.putString("cimage", value);
        prefEditor.commit();
    }

    /**
     * Returns an empty string until a date has been stored.
     */
    public static String getTodayDate() {
        return preferences.getString("tdate", "");
    }

    public static void putTodayDate(String value) {
        prefEditor.putString("tdate", value);
        prefEditor.commit();
    }

    public static String getInstagram() {
        return preferences.getString("insta", "");
    }

    public static void putInstagram(String value) {
        prefEditor.putString("insta", value);
        prefEditor.commit();
    }

    public static String getInstagramToken() {
        return preferences.getString("insta_token", "");
    }

    public static void putInstagramToken(String value) {
        prefEditor.putString("insta_token", value);
        prefEditor.commit();
    }

    /**
     * Returns 50 when nothing has been stored, while the swipe count below starts at 0.
     */
    public static int getTotalCard() {
        return preferences.getInt("tcard", 50);
    }

    public static void putTotalCard(int value) {
        prefEditor.putInt("tcard", value);
        prefEditor.commit();
    }

    public static int getSwipeCard() {
        return preferences.getInt("scard", 0);
    }

    public static void putSwipeCard(int value) {
        prefEditor.putInt("scard", value);
        prefEditor.commit();
    }

    /**
     * Reads true on a fresh install until putFirst(false) is called.
     */
    public static boolean getFirst() {
        return preferences.getBoolean("first", true);
    }

    public static void putFirst(boolean value) {
        prefEditor.putBoolean("first", value);
        prefEditor.commit();
    }

    public static boolean getSubscriptionRegular() {
        return preferences.getBoolean("subRegular", false);
    }

    public static void putSubscriptionRegular(boolean value) {
        prefEditor.putBoolean("subRegular", value);
        prefEditor.commit();
    }

    public static boolean getShowUpdate() {
        return preferences.getBoolean("show_update", false);
    }

    public static void putShowUpdate(boolean value) {
        prefEditor.putBoolean("show_update", value);
        prefEditor.commit();
    }

    public static boolean getSubscriptionSwipe() {
        return preferences.getBoolean("subSwipe", false);
    }

    public static void putSubscriptionSwipe(boolean value) {
        prefEditor.putBoolean("subSwipe", value);
        prefEditor.commit();
    }

    public static boolean getAppMode() {
        return preferences.getBoolean("appmode", false);
    }

    public static void putAppMode(boolean value) {
        prefEditor.putBoolean("appmode", value);
        prefEditor.commit();
    }

    /**
     * Reads true when nothing has been stored, so this alone cannot tell a stored true from no
     * choice at all.
     */
    public static boolean getDistance() {
        return preferences.getBoolean("distance", true);
    }

    /** Whether the user has chosen km or mi. */
    public static boolean hasDistance() {
        return preferences.contains("distance");
    }

    public static void putDistance(boolean value) {
        prefEditor.putBoolean("distance", value);
        prefEditor.commit();
    }

    public static boolean getShowMeDating() {
        return preferences.getBoolean("dating", true);
    }

    public static void putShowMeDating(boolean value) {
        prefEditor.putBoolean("dating", value);
        prefEditor.commit();
    }

    public static boolean getUserLogin() {
        return preferences.getBoolean("userlogin", false);
    }

    public static void putUserLogin(boolean value) {
        prefEditor.putBoolean("userlogin", value);
        prefEditor.commit();
    }

    /**
     * Defaults to true, unlike userlogin, which defaults to false.
     */
    public static boolean getLogin() {
        return preferences.getBoolean("login", true);
    }

    public static void putLogin(boolean value) {
        prefEditor.putBoolean("login", value);
        prefEditor.commit();
    }

    public static boolean getFacebookLogin() {
        return preferences.getBoolean("fb_login", false);
    }

    public static void putFacebookLogin(boolean value) {
        prefEditor.putBoolean("fb_login", value);
        prefEditor.commit();
    }

    /**
     * Reads the "userId" key that putUserId writes.
     */
    public static String getUserId_2() {
        return preferences.getString("userId", "");
    }

    public static void putUserId(String value) {
        prefEditor.putString("userId", value);
        prefEditor.commit();
    }

    public static String getUserToken() {
        return preferences.getString("userToken", "");
    }

    public static void putUserToken(String value) {
        prefEditor.putString("userToken", value);
        prefEditor.commit();
    }

    /**
     * Defaults to 0; Socketio_Class stores 3 here when a chat message arrives while
     * Constant.active is false.
     */
    public static int getNotiType() {
        return preferences.getInt("noti_type", 0);
    }

    public static void putNotiType(int value) {
        prefEditor.putInt("noti_type", value);
        prefEditor.commit();
    }

    public static String getNotiMessageBy() {
        return preferences.getString("noti_message", "");
    }

    public static void putNotiMessageBy(String value) {
        prefEditor.putString("noti_message", value);
        prefEditor.commit();
    }

    /**
     * Written together with noti_message and noti_type by the socket response handler.
     */
    public static String getNotiChatId() {
        return preferences.getString("noti_chat", "");
    }

    public static void putNotiChatId(String value) {
        prefEditor.putString("noti_chat", value);
        prefEditor.commit();
    }

    public static String getNotiMessageByName() {
        return preferences.getString("noti_name", "");
    }

    public static void putNotiMessageByName(String value) {
        prefEditor.putString("noti_name", value);
        prefEditor.commit();
    }

    /**
     * Defaults to false when nothing has been stored.
     */
    public static boolean getVideoCall() {
        return preferences.getBoolean("videocall", false);
    }

    public static void putVideoCall(boolean value) {
        prefEditor.putBoolean("videocall", value);
        prefEditor.commit();
    }
}
