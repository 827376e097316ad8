/*
 * Gives every screen shared helpers for server calls, the stored user, a progress dialog and
 * socket events. Each request method builds a Retrofit call and hands it to getApiCall, or to
 * getFileApiCall for chat files, along with an ApiCall tag. When a reply comes back it goes to
 * OnResponse, OnError, OnFileResponse or OnFileError, which subclasses override and switch on that
 * tag. The user read by getMainUser is JSON that setMainUser saved in the default shared
 * preferences. The onCreate step must run first, because it creates the ApiService and the
 * progress dialog that every request uses.
 */
package com.tellevo.meet.people.dating.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.ApiModels.LikeDisLike;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Network.ApiClient;
import com.tellevo.meet.people.dating.Network.ApiService;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.ImageCompression;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import io.socket.client.Socket;

import java.io.File;
import java.util.ArrayList;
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

public class BaseActivity extends AppCompatActivity {
    /**
     * Tag used for every log line written by the callbacks below.
     */
    private String TAG = "BaseActivity";
    ApiService apiService;
    Dialog mProgressDialog;
    private Socket socket;
    private Bitmap bitmap;
    /**
     * The upload paths build their own local dataBody, so this field is never assigned by the
     * methods here.
     */
    private RequestBody dataBody;
    /**
     * count is set by uploadImages to the saved user's image count when the upload is sent, and
     * temp is filled in getApiCall with the count when the reply arrives; the two are compared to
     * decide whether the reply is forwarded.
     */
    private int count ;
    private int temp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both apiService and the progress dialog are created here, so subclasses must call
        // super.onCreate before they start any request.
        apiService = ApiClient.getClient().create(ApiService.class);
        createProgressDialog();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Reports whether a network is present, not whether the server can be reached. On Android Q
     * and later, only cellular, Wi-Fi or Ethernet transport on the active network counts, so any
     * other transport returns false. Older versions use NetworkInfo.isConnected. A null context
     * returns false.
     */
    public boolean isNetworkAvailable(Context c) {
        if (c == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }


                }
            }
            else
            {

                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (null != activeNetwork) {
                        if(activeNetwork.isConnected())
                            return true;
                    }

                } catch( Exception e ) {
                    e.printStackTrace();
                }

            }



        }
        return false;
    }


    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the app-wide default preferences, which are not the per-activity file that
     * Activity.getSharedPreferences(String, int) gives.
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Returns null when no user JSON has been saved yet, so callers that dereference the result
     * expect setMainUser to have run after login.
     */
    public MainUser getMainUser() {
        SharedPreferences loginprefrance = getSharedPreferences();
        String json = loginprefrance.getString("MainUser", "");
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, MainUser.class);
        } else {
            return null;
        }


    }

    /**
     * Stores the raw JSON string unparsed, and apply() writes it to disk asynchronously. A later
     * getMainUser call inside the same process still sees the new value.
     */
    public void setMainUser(String res) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("MainUser", res);
        editor.apply();
    }

    /**
     * Stamps the shared Constant.userData with the device's ANDROID_ID before sending it, so every
     * field filled by earlier sign-up screens goes out in one request. Flag 0 shows the progress
     * dialog.
     */
    public void signUp()
    {
        String device_token = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Constant.userData.setDevice_token(device_token);
        getApiCall(apiService.signUp(Constant.userData), ApiCall.SIGN_UP, 0);

    }

    public void signUpThirdParty()
    {
        String device_token = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Constant.userData.setDevice_token(device_token);
        getApiCall(apiService.signUpTherdParty(Constant.userData), ApiCall.SIGN_UP_THIRD, 0);

    }


    /**
     * Tags each request so the shared callbacks can tell subclasses which call a reply belongs to.
     * UPDATE_LOCATION reuses the updateProfile endpoint with its own tag.
     */
    public enum ApiCall {
        SIGN_UP,UPLOAD_IMAGES,UPDATE_PROFILE,DELETE_ACCOUNT,CHECK_PHONE_EXIST,LIKE_ME_LIST,SIGN_UP_THIRD,
        USER_REPORTING,CLEAR_CHAT,DELETE_CHAT,USER_INFO,USER_INFO_BY_UNIQUE_ID,UPLOAD_CHAT_FILE,LIKE_DISLIKE,
        UPDATE_LOCATION,LOGOUT_ACCOUNT

    }

    /**
     * Map-based wrappers all follow the same rule: flag 0 shows the blocking progress dialog,
     * while 1 runs quietly in the background.
     */
    public void userReporting(HashMap<String,String> map)
    {
        getApiCall(apiService.userReporting(map), ApiCall.USER_REPORTING, 0);

    }
    public void clearChat(HashMap<String,String> map)
    {
        getApiCall(apiService.clearChat(map), ApiCall.CLEAR_CHAT, 1);

    }
    public void userInfoByUniqueId(HashMap<String,String> map)
    {
        getApiCall(apiService.userInfoByUniqueId(map), ApiCall.USER_INFO_BY_UNIQUE_ID, 0);

    }
    public void deleteChat(HashMap<String,String> map)
    {
        getApiCall(apiService.deleteChat(map), ApiCall.DELETE_CHAT, 1);

    }
    public void userInfo(HashMap<String,String> map)
    {
        getApiCall(apiService.userInfo(map), ApiCall.USER_INFO, 1);

    }
    public void checkPhoneExist(HashMap<String,String> map)
    {
        getApiCall(apiService.checkPhoneExist(map), ApiCall.CHECK_PHONE_EXIST, 1);

    }

    /**
     * Only flag reaches getApiCall, so callers choose whether the dialog shows.
     */
    public void updateProfile(HashMap<String,String> map ,int flag,int i)
    {
        getApiCall(apiService.updateProfile(map), ApiCall.UPDATE_PROFILE, flag);

    }

    public void updateLocation(HashMap<String,String> map ,int flag,int i)
    {
        getApiCall(apiService.updateProfile(map), ApiCall.UPDATE_LOCATION, flag);

    }


    public void likeMeList(HashMap<String,String> map ,int flag)
    {
        getApiCall(apiService.likeMeList(map), ApiCall.LIKE_ME_LIST, flag);

    }

    /**
     * Sends the saved user_id and user_token; it needs a saved user, since getMainUser may return
     * null.
     */
    public void deleteAccount()
    {
        MainUser mainUser = getMainUser();
        HashMap<String,String> map = new HashMap<>();
        map.put("user_id",mainUser.getUserId());
        map.put("user_token",mainUser.getUserToken());
        getApiCall(apiService.deleteAccount(map), ApiCall.DELETE_ACCOUNT, 0);

    }

    public void logoutAccount()
    {
        MainUser mainUser = getMainUser();
        HashMap<String,String> map = new HashMap<>();
        map.put("user_id",mainUser.getUserId());
        map.put("user_token",mainUser.getUserToken());
        getApiCall(apiService.logoutAccount(map), ApiCall.LOGOUT_ACCOUNT, 0);

    }
    /**
     * Emits on the static socket shared through Socketio_Class under the "req" event, and does
     * nothing when that socket is null.
     */
    public void socketEventCall(JSONObject object) {

        socket= Socketio_Class.socket;
        if (socket != null) {
            socket.emit("req", object);
        }

    }

    /**
     * Builds a typed LikeDisLike body instead of a map, pairing the target id and action with the
     * saved credentials.
     */
    public void likeDislike(String id,String status)
    {
        MainUser mainUser = getMainUser();
        LikeDisLike likeDisLike = new LikeDisLike();
        likeDisLike.setUser_id(mainUser.getUserId());
        likeDisLike.setUser_token(mainUser.getUserToken());
        likeDisLike.setId(id);
        likeDisLike.setAction(status);
        getApiCall(apiService.likeDislike(likeDisLike), ApiCall.LIKE_DISLIKE, 1);

    }

    /**
     * Image compression and file reads run on a worker thread, and the request is then posted back
     * to the UI thread, because getApiCall shows a dialog and must run there.
     */
    public void uploadImages()
    {
        MainUser mainUser = getMainUser();
        final List<MultipartBody.Part> files = new ArrayList<MultipartBody.Part>();
        files.clear();




        new Thread(() -> {

            for(int i = 0; i < Constant.userData.getImgPaths().size(); i++)
            {
                String mFilePath = Constant.userData.getImgPaths().get(i);
                // Read only the image bounds to size the compression
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mFilePath, options);
                // The static max bounds are set to the source image's own size before each
                // compression, so the compressor's limit matches the image being processed.
                ImageCompression.maxHeight = options.outHeight;
                ImageCompression.maxWidth = options.outWidth;

                String mNewFilePath = ImageCompression.compressImage(mFilePath, BaseActivity.this);
                File file=new File(mNewFilePath);
                // Parsing any Media type file
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                // Every image shares the "img[]" part name, so the server receives them as a
                // single array.
                files.add(MultipartBody.Part.createFormData("img[]", file.getName(), requestBody));

            }
            runOnUiThread(() -> {
                RequestBody dataBody = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id",mainUser.getUserId());
                    jsonObject.put("user_token",mainUser.getUserToken());
                    dataBody = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Records the image count of the saved user when the upload is sent. For example,
                // with 3 stored images count becomes 3, and the reply is forwarded only if the
                // stored user still has 3 when it arrives.
                count =  mainUser.getImages().size();
                getApiCall(apiService.uploadImages(files,dataBody),ApiCall.UPLOAD_IMAGES,0);
            });

        }).start();




    }

    public void uploadChatFile(int type,String uniqueId,int fileKind,String file,String message)
    {
        MainUser mainUser = getMainUser();
        RequestBody dataBody = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id",mainUser.getUserId());
            jsonObject.put("user_token",mainUser.getUserToken());
            dataBody = RequestBody.create(MediaType.parse("text/*"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = null;
        File file1 = new File(file);
        // Type 2, 3 or 4 picks the image, video or audio media type for the file part.
        if(type==2)// image
            requestBody = RequestBody.create(MediaType.parse("image/*"), file1);
        else if(type==3)//  video
            requestBody = RequestBody.create(MediaType.parse("video/*"), file1);
        else if(type==4)//audio
            requestBody = RequestBody.create(MediaType.parse("audio/*"), file1);

        MultipartBody.Part files = MultipartBody.Part.createFormData("files[]", file1.getName(), requestBody);
        // uniqueId, fileKind, file and message are handed back to OnFileResponse or OnFileError so the
        // caller can match the reply to its chat message.
        getFileApiCall(apiService.uploadChatFile(files,dataBody),ApiCall.UPLOAD_CHAT_FILE,uniqueId,fileKind,file,message);

    }

    /**
     * Offline prompt. Retry passes the same call back into getApiCall, which is possible because
     * the offline path never enqueued it, and Retrofit allows a call to be enqueued only once.
     */
    private void open(final Call<ResponseBody> call, final ApiCall apiCall,int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setMessage(getString(R.string.noInternet));
        builder.setPositiveButton(getString(R.string.Cancel), (dialog, id) -> dialog.dismiss());
        builder.setNegativeButton(getString(R.string.Retry), (dialog, which) -> {
            dialog.dismiss();
            getApiCall(call, apiCall,flag);
        });
        builder.create().show();
    }



    /**
     * Central request runner. Application success means ResponseCode 1 in the JSON body, not just
     * HTTP 2xx; any other code goes to OnError, and then ResponseData is shown as a toast. A
     * missing key or bad JSON lands in the catch and is only logged.
     */
    public void getApiCall(final Call<ResponseBody> call, ApiCall type_,int flag) {
        if (isNetworkAvailable(this)) {

            if(flag==0)
                showProgressDialog();
            call.enqueue(new Callback<ResponseBody>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call,
                                       @NonNull Response<ResponseBody> response) {
                    if(flag==0) dismissProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            // The body can be read only once, so it is turned into a string a
                            // single time and then parsed.
                            String json = response.body().string();
                            JSONObject jsonObject=new JSONObject(json);
                            Log.d(TAG, "onResponse: ====>"+jsonObject);
                            int Response_code = jsonObject.getInt("ResponseCode");
                            if (Response_code==1) {

                                if(type_==ApiCall.UPLOAD_IMAGES)
                                {

                                    // An upload reply is forwarded only when the saved user
                                    // still has the count of images it had when the upload started.
                                    temp = getMainUser().getImages().size();
                                    if(temp==count) OnResponse(jsonObject, type_);

                                }
                                else {

                                    OnResponse(jsonObject, type_);
                                }
                            } else {
                                OnError(type_,jsonObject);
                                String responseData = jsonObject.getString("ResponseData");

                                // OnError runs before ResponseData is read, so subclasses still
                                // get the error even when that key is absent and getString throws.
                                showToast(responseData);
                            }
                        } else {
                            showToast("Oops! Please try again.");
                        }
                    } catch (Exception e) {
                        if(flag==0) dismissProgressDialog();
                        Log.e(TAG, "Error :- " + e.toString());
                    }
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // Dismisses whatever the flag was; this is harmless for quiet calls because
                    // dismissProgressDialog checks isShowing first.
                    dismissProgressDialog();
                    Log.e(TAG, t.toString());
                    showToast("Oops! Please try again.");
                }
            });

        } else {
            open(call, type_,flag);
        }

    }

    /**
     * File-upload runner that never shows the progress dialog. Success here means ResponseMsg
     * equals "success", ignoring case, rather than ResponseCode. A non-2xx reply or a transport
     * failure calls OnFileError with the message's uniqueId, so the caller can mark that message
     * as failed.
     */
    public void getFileApiCall(final Call<ResponseBody> call, ApiCall type_,
                               String uniqueId,int fileKind,String file,String message) {
        if (isNetworkAvailable(this)) {

            call.enqueue(new Callback<ResponseBody>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call,
                                       @NonNull Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            JSONObject jsonObject=new JSONObject(json);
                            Log.d(TAG, "onResponse: ====>"+jsonObject);
                            String ResponseMsg = jsonObject.getString("ResponseMsg");
                            if (ResponseMsg.equalsIgnoreCase("success")) {

                                OnFileResponse(jsonObject, type_,uniqueId,fileKind,file,message);
                            } else {
                                OnFileError(type_,uniqueId);


                            }
                        } else {
                            OnFileError(type_,uniqueId);
                            showToast("Oops! Please try again.");
                        }
                    } catch (Exception e) {
                        // A parse error only logs, so neither OnFileResponse nor OnFileError runs
                        // for that message.
                        Log.e(TAG, "Error :- " + e.toString());
                    }
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    OnFileError(type_,uniqueId);
                }
            });

        }

    }



    // To be used by extended classes
    public void OnResponse(JSONObject response, ApiCall apiCall) {
        // The default only reads "status" and throws the value away; when the key is absent, the
        // JSONException is printed and ignored.
        try {
            response.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void OnFileResponse(JSONObject response, ApiCall apiCall,String uniqueId,int fileKind,String file,String message) {
        try {
            response.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // To be used by extended classes
    public void OnError(ApiCall apiCall, JSONObject jsonObject) {

        // The default takes no action for any tag; subclasses override this to react.
        if (apiCall == ApiCall.SIGN_UP || apiCall == ApiCall.SIGN_UP_THIRD) {

        } else if(apiCall==ApiCall.UPLOAD_IMAGES) {


        }

    }

    public void OnFileError(ApiCall apiCall,String uniqueId) {



    }


    /**
     * Builds a title-less, transparent, non-dimming dialog. Back can cancel it, but a touch
     * outside cannot, so stray taps don't end a wait early.
     */
    private void createProgressDialog() {
        mProgressDialog = new Dialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.progress_dialog);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Checking isShowing makes repeated show or dismiss calls from overlapping requests harmless.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}
