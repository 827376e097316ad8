/*
 * Declares the backend endpoints as a Retrofit interface to be created from ApiClient.getClient(),
 * so every path is resolved against ApiClient.BASE_URL. Every method issues a POST and returns
 * Call<ResponseBody>, which leaves parsing of the raw response to the caller. Most endpoints send
 * a JSON body through the Gson converter, either a HashMap<String, String> whose keys become the
 * JSON field names or a model object serialized field by field. The two multipart methods instead
 * send file parts alongside a "data" part. A returned Call runs only once execute or enqueue is
 * called on it.
 */
package com.tellevo.meet.people.dating.Network;

import com.tellevo.meet.people.dating.ApiModels.LikeDisLike;
import com.tellevo.meet.people.dating.ApiModels.UserData;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * UserData is serialized by Gson, so its field names become the JSON keys the server receives.
     */
    @Headers("Content-Type: application/json")
    @POST("signup")
    Call<ResponseBody> signUp(@Body UserData userData);

    /**
     * Takes the same UserData body as signUp but posts it to the third-party login endpoint.
     */
    @Headers("Content-Type: application/json")
    @POST("login_by_thirdparty")
    Call<ResponseBody> signUpTherdParty(@Body UserData userData);

    /**
     * Each map entry becomes one string-valued field of the JSON object; an empty map sends {}.
     */
    @Headers("Content-Type: application/json")
    @POST("check_phone_exist")
    Call<ResponseBody> checkPhoneExist(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("update_profile")
    Call<ResponseBody> updateProfile(@Body HashMap<String, String> map);

    @Multipart
    @POST("upload_image")
    Call<ResponseBody> uploadImages(@Part List<MultipartBody.Part> reqImages,
                                    @Part("data") RequestBody data);

    @Headers("Content-Type: application/json")
    @POST("user_info")
    Call<ResponseBody> userInfo(@Body HashMap<String, String> map);


    @Headers("Content-Type: application/json")
    @POST("feed")
    Call<ResponseBody> getFeed(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("like_me_list")
    Call<ResponseBody> likeMeList(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("matches_list")
    Call<ResponseBody> matchesList(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("chat_list")
    Call<ResponseBody> chatList(@Body HashMap<String, String> map);

    /**
     * LikeDisLike is serialized by Gson rather than sent as a string map.
     */
    @Headers("Content-Type: application/json")
    @POST("like_dislike")
    Call<ResponseBody> likeDislike(@Body LikeDisLike likeDisLike);

    @Headers("Content-Type: application/json")
    @POST("user_reporting")
    Call<ResponseBody> userReporting(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("delete_account")
    Call<ResponseBody> deleteAccount(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("delete_chat")
    Call<ResponseBody> deleteChat(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("clear_chat")
    Call<ResponseBody> clearChat(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("notification_list")
    Call<ResponseBody> notificationList(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("user_info_by_unique_id")
    Call<ResponseBody> userInfoByUniqueId(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("delete_user_photo")
    Call<ResponseBody> deleteUserPhoto(@Body HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST("logout")
    Call<ResponseBody> logoutAccount(@Body HashMap<String, String> map);

    /**
     * Sends exactly one file part, which must carry its own form name, together with a RequestBody
     * sent as the "data" part.
     */
    @Multipart
    @POST("upload_chat_file")
    Call<ResponseBody> uploadChatFile(@Part MultipartBody.Part file,
                                    @Part("data") RequestBody data);
}
