/*
 * Wraps the app's REST calls in a shared fragment base class that subclasses inherit. Each request
 * method builds a parameter map, usually from the signed-in user stored as JSON in default
 * SharedPreferences, then hands the Retrofit call to getApiCall together with an ApiCall tag.
 * getApiCall checks connectivity, optionally shows the progress dialog, and enqueues the call.
 * Replies with ResponseCode 1 go to OnResponse and other codes go to OnError, both tagged so an
 * override can tell which request answered. With no network, a blocking retry dialog is shown
 * instead.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Activity.InstagramAuthActivity;
import com.tellevo.meet.people.dating.ApiModels.LikeDisLike;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Interface.AuthCallback;
import com.tellevo.meet.people.dating.Network.ApiClient;
import com.tellevo.meet.people.dating.Network.ApiService;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.AuthData;
import com.tellevo.meet.people.dating.Utils.AuthDataHolder;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import io.socket.client.Socket;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseFragment extends Fragment {

    private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";
    private String TAG = BaseFragment.class.getSimpleName();
    Dialog mProgressDialog;
    ApiService apiService;
    private Socket socket;

    private Bitmap bitmap;

    /**
     * Tags passed back to OnResponse and OnError so one override can branch on the request that
     * produced the reply.
     */
    public enum ApiCall {
        GET_FEED,
        LIKE_DISLIKE,
        MATCHES_LIST,
        CHAT_LIST,
        NOTIFICATION_LIST,
        USER_INFO,
        UPLOAD_IMAGES,
        DELETE_USER_PHOTO,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so no request method may run before the fragment reaches onCreate.
        apiService = ApiClient.getClient().create(ApiService.class);
        // Built once per fragment with the activity as context; show and dismiss reuse this single
        // instance.
        createProgressDialog();
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager, or no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // From API 29 the active network's transports decide the answer: cellular, Wi-Fi or
            // Ethernet count as online, and any other transport returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        return true;

                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        return true;

                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                // Older releases rely on NetworkInfo.isConnected; an exception there is printed
                // and the method falls through to false.
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Reads the user saved by setMainUser under the "MainUser" key and parses it with Gson;
     * returns null when nothing is stored.
     */
    public MainUser getMainUser() {
        String mainUserGson = getSharedPreferences().getString("MainUser", "");
        if (!TextUtils.isEmpty(mainUserGson)) {
            return new Gson().fromJson(mainUserGson, MainUser.class);
        }
        return null;
    }

    /**
     * Stores the raw JSON string unchanged; apply writes to disk in the background, but later
     * reads through the same preferences already see the value.
     */
    public void setMainUser(String userGson) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("MainUser", userGson);
        editor.apply();
    }

    /**
     * Sends the stored user's id and token; show is 0, so the progress dialog covers the request.
     */
    public void getFeed() {

        MainUser mainUser = getMainUser();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", mainUser.getUserId());
        map.put("user_token", mainUser.getUserToken());
        Call<ResponseBody> call = apiService.getFeed(map);
        getApiCall(call, ApiCall.GET_FEED, 0);
    }

    /**
     * The page number is sent as its decimal string, for example page 2 becomes "2"; show is
     * passed through, so 0 shows the spinner and any other value loads silently.
     */
    public void matchesList(String user_id, String user_token, int page, int show) {

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        map.put("page", String.valueOf(page));
        Call<ResponseBody> call = apiService.matchesList(map);
        getApiCall(call, ApiCall.MATCHES_LIST, show);
    }

    public void chatList(String user_id, String user_token, int page, int show) {

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        map.put("page", String.valueOf(page));
        Call<ResponseBody> call = apiService.chatList(map);
        getApiCall(call, ApiCall.CHAT_LIST, show);
    }

    public void instaGetCode() {
        // The scope list holds one element, the single string "user_profile,user_media", and the
        // code returned on success is saved through Prefrancemanager.
        connectInstagram(Arrays.asList("user_profile,user_media"), new AuthCallback() {
            @Override
            public void onSuccess(String code) {
                Prefrancemanager.putInstagram(code);
            }
        });
    }

    public void socketEventCall(JSONObject jsonObject) {

        // Uses the shared static socket from Socketio_Class and sends the object as a "req" event.
        socket = Socketio_Class.socket;

        socket.emit("req", jsonObject);
    }

    public void connectInstagram(List<String> scope, AuthCallback callback) {
        // The scope and callback are placed on the shared AuthDataHolder instance before
        // InstagramAuthActivity starts; they pass between the two through that holder, not through
        // the intent.
        AuthDataHolder.getInstance().instagramAuthData = new AuthData(scope, callback);
        InstagramAuthActivity.start(getActivity());

    }

    public void deleteUserPhoto(HashMap<String, String> map) {
        Call<ResponseBody> call = apiService.deleteUserPhoto(map);
        getApiCall(call, ApiCall.DELETE_USER_PHOTO, 0);
    }

    /**
     * Runs with show 1, so no progress dialog appears while the profile for the given id loads.
     */
    public void userInfo(String id) {
        MainUser mainUser = getMainUser();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", mainUser.getUserId());
        map.put("user_token", mainUser.getUserToken());
        map.put("id", id);
        Call<ResponseBody> call = apiService.userInfo(map);
        getApiCall(call, ApiCall.USER_INFO, 1);
    }

    /**
     * Sends one image as a multipart part named "img[]" plus a text/plain part holding the user's
     * id and token as JSON.
     */
    public void uploadImages(String path) throws FileNotFoundException {
        MainUser mainUser = getMainUser();
        MultipartBody.Part profileIMGData;
        List<MultipartBody.Part> filepart = new ArrayList<>();
        RequestBody request = null;
        filepart.clear();

        File file = new File(path);
        // The file is streamed from disk when the request is sent, with a generic image media
        // type.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        profileIMGData = MultipartBody.Part.createFormData("img[]", file.getName(), requestFile);
        filepart.add(profileIMGData);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", mainUser.getUserId());
            jsonObject.put("user_token", mainUser.getUserToken());

            // If building the JSON fails, request stays null and the call is still sent without
            // the credentials part.
            request = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<ResponseBody> call = apiService.uploadImages(filepart, request);

        getApiCall(call, ApiCall.UPLOAD_IMAGES, 0);

    }

    public void notificationList(String user_id, String user_token, int page, int show) {

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        map.put("page", String.valueOf(page));
        Call<ResponseBody> call = apiService.notificationList(map);
        getApiCall(call, ApiCall.NOTIFICATION_LIST, show);

    }

    /**
     * Sends the target id and action as a LikeDisLike body with show 1, so the swipe gets no
     * spinner.
     */
    public void likeDislike(String id, String action) {
        MainUser mainUser = getMainUser();
        LikeDisLike likeDisLike = new LikeDisLike();
        likeDisLike.setUser_id(mainUser.getUserId());
        likeDisLike.setUser_token(mainUser.getUserToken());
        likeDisLike.setId(id);
        likeDisLike.setAction(action);
        Call<ResponseBody> call = apiService.likeDislike(likeDisLike);
        getApiCall(call, ApiCall.LIKE_DISLIKE, 1);
    }

    /**
     * show == 0 means show the progress dialog around the request; any other value runs it without
     * UI.
     */
    public void getApiCall(Call<ResponseBody> call, ApiCall apiCall, int show) {
        if (isNetworkAvailable(getActivity())) {
            if (show == 0) {
                showProgressDialog();
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (show == 0) {
                        dismissProgressDialog();
                    }
                    try {
                        if (response.isSuccessful()) {
                            // The body string can be read only once, so it is parsed right away
                            // into a JSONObject.
                            String jsonString = response.body().string();
                            JSONObject responseObj = new JSONObject(jsonString);
                            Log.d(TAG, "onResponse: ====>" + responseObj);
                            // A missing or non-numeric ResponseCode throws and lands in the catch
                            // below, so neither hook runs.
                            if (responseObj.getInt("ResponseCode") == 1) {
                                OnResponse(responseObj, apiCall);
                            } else {
                                // OnError gets ResponseMsg while the toast shows ResponseData;
                                // both keys must exist, or the getString calls throw into the
                                // catch.
                                OnError(apiCall, responseObj.getString("ResponseMsg"));
                                showToast(responseObj.getString("ResponseData"));
                            }
                        } else {
                            // A non-2xx HTTP status only shows a toast; OnError is not called in
                            // this case.
                            showToast("Oops! Please try again.");
                        }
                    } catch (Exception e) {
                        // Dismissal checks isShowing, so it does nothing when the call ran with a
                        // non-zero show.
                        dismissProgressDialog();
                        Log.e(TAG, "Error :- " + e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures always try to dismiss the dialog, then report the generic
                    // message through OnError.
                    dismissProgressDialog();
                    Log.e(TAG, t.toString());
                    OnError(apiCall, "Oops! Please try again.");
                }
            });
        } else {
            // Offline requests are not enqueued; the same unexecuted call is kept for the retry
            // dialog.
            open(call, apiCall, show);
        }
    }

    /**
     * Subclasses override this to consume successful replies; the base version only reads "status"
     * and prints a JSONException if it is absent.
     */
    public void OnResponse(JSONObject responseObj, ApiCall apiCall) {

        try {
            responseObj.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Failure hook for ResponseCode other than 1 and for a request that got no reply; the base
     * version does nothing.
     */
    public void OnError(ApiCall apiCall, String msg) {
    }

    /**
     * Blocks until the user picks a button: Cancel drops the request and Retry runs getApiCall
     * again with the same call, tag and show flag.
     */
    private void open(Call<ResponseBody> call, ApiCall apiCall, int show) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.noInternet));
        builder.setPositiveButton(getString(R.string.Cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.Retry), (dialog, which) -> {
            dialog.dismiss();
            // If the device is still offline, this path reopens the same dialog.
            getApiCall(call, apiCall, show);
            // Retry also reconnects the socket when none exists, but only when a user is stored.
            if (Socketio_Class.socket == null) {
                if (getMainUser() != null) {
                    Socketio_Class socketio_class = new Socketio_Class();
                    socketio_class.socketConnect();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Cancelable is set to false after show, so neither back nor an outside touch closes the
        // dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Transparent, untitled and without the dim layer, so only the progress layout appears over
     * the screen.
     */
    private void createProgressDialog() {
        mProgressDialog = new Dialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.progress_dialog_fragment);
        // Back can close the spinner, but an outside touch cannot; the pending request keeps
        // running either way.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Both show and dismiss check isShowing, so repeated calls are harmless no-ops.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
