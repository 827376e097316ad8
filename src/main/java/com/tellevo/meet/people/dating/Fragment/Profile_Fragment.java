/*
 * Shows the signed-in user's profile (name with computed age, education, first photo, photo grid)
 * and screens new profile photos by face before upload. A TFLite similarity model and an ML Kit
 * face detector are built in onCreateView; a background thread then feeds the user's existing
 * photos through detection, and the first single-face photo whose recognition carries extra data
 * is registered under the user id, after which the volatile checked flag stops the loop. A photo
 * picked from the gallery is compressed, rotated by EXIF, and must show exactly one face. If the
 * model's best match has the user id as its title, the distance must be below 1.0 for the photo to
 * upload. Otherwise the new face is registered and the photo is uploaded. API results for deletes
 * and uploads refresh the cached MainUser, the adapter list and the header image.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.tellevo.meet.people.dating.Activity.Editprofile_Activity;
import com.tellevo.meet.people.dating.Activity.Gallery_Activity;
import com.tellevo.meet.people.dating.Activity.Setting_Activity;
import com.tellevo.meet.people.dating.Adapter.Upload_Photos_Adapter;
import com.tellevo.meet.people.dating.ApiModels.Image;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.SocialUser;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Face.tflite.SimilarityClassifier;
import com.tellevo.meet.people.dating.Face.tflite.TFLiteObjectDetectionAPIModel;
import com.tellevo.meet.people.dating.Interface.photoDelete;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.ImageCompression;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Fragment extends BaseFragment implements View.OnClickListener, photoDelete {

    /**
     * Backing list for the photo grid; initAdapter puts a null at index 0 ahead of the user's
     * images, so a grid position is one more than the same photo's index in user.getImages().
     */
    ArrayList<Image> images = new ArrayList<>();
    private RecyclerView upload_recycler;
    private Button golden_button;
    private ImageView settings;
    private LinearLayout edit_click, login_instagram;
    private CustomTextView login_name, login_education, insta_text;
    private CircleImageView profile_image;
    private Upload_Photos_Adapter upload_photos_adapter;
    private MainUser user;
    private String temp, msg;
    private Subscription_Class subscriptionClass;

    /**
     * Face-embedding model; registerData and checkData crop faces to TF_OD_API_INPUT_SIZE squares
     * and call recognizeImage on it, and updateResults registers results into it under the user
     * id.
     */
    private SimilarityClassifier detector;

    /**
     * Input image size of the model along x axis.
     */
    private static final int TF_OD_API_INPUT_SIZE = 112;

    /**
     * Whether the model is quantized or not.
     */
    private static final boolean TF_OD_API_IS_QUANTIZED = false;

    /**
     * Labels corresponding to the input to the model.
     */
    private static final String TF_OD_API_LABELS_FILE = "file:///android_asset/labelmap.txt";

    /**
     * Name of the model file stored in Assets.
     */
    private static final String TF_OD_API_MODEL_FILE = "mobile_face_net.tflite";
    private FaceDetector faceDetector;
    /**
     * Starts true so the initSet thread keeps scanning photos; updateResults sets it false on the
     * UI thread once a face is registered, and volatile makes that write visible to the scanning
     * thread.
     */
    private volatile boolean checked = true;
    /**
     * URL of the photo currently shown in profile_image, compared in OnResponse to decide whether
     * a delete changed the first photo.
     */
    private String image_name;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        user = getMainUser();
        initView(view);
        initListener();
        initAdapter();
        initSet();
        // Create the detector.
        try {
            // If loading the model or labels throws IOException, only the stack trace is printed
            // and detector stays null.
            detector =
                    TFLiteObjectDetectionAPIModel.create(
                            getActivity().getAssets(),
                            TF_OD_API_MODEL_FILE,
                            TF_OD_API_LABELS_FILE,
                            TF_OD_API_INPUT_SIZE,
                            TF_OD_API_IS_QUANTIZED);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // Fast face detection without contours or classification
        FaceDetectorOptions realTimeOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                        .build();
        faceDetector = FaceDetection.getClient(realTimeOpts);
        return view;
    }

    private void initSet() {
        // Header reads as first name, space, last name, comma, age, with the age computed by
        // getAge from the stored birth date.
        login_name.setText(user.getFirstName() + " " + user.getLastName() + "," + getAge(user.getBirthDate()));
        login_education.setText(user.getEducation());
        // The first image in the user's list is the profile picture; with no images the
        // placeholder drawable is shown and image_name stays unset.
        if (user.getImages().size() > 0) {
            Glide.with(getActivity()).load(user.getImages().get(0).getUrl()).into(profile_image);
            image_name = user.getImages().get(0).getUrl();
        } else {
            Glide.with(getActivity()).load(getActivity().getResources().getDrawable(R.drawable.iv_placehodler)).into(profile_image);
        }
        // Downloading and decoding must stay off the UI thread, so the existing photos are scanned
        // here one by one in list order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < user.getImages().size(); i++) {
                    // Checked before each download, so after a face is registered the remaining
                    // photos are skipped; detections already started may still finish and call
                    // registerData.
                    if (checked) {
                        try {
                            URL url = new URL(user.getImages().get(i).getUrl());
                            // Fetches the photo over its URL and decodes it at full size; a bad
                            // URL or network error is printed and the loop moves to the next
                            // photo.
                            Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            InputImage inputImage = InputImage.fromBitmap(image, 0);
                            faceDetector.process(inputImage)
                                    .addOnSuccessListener(
                                            new OnSuccessListener<List<Face>>() {
                                                @Override
                                                public void onSuccess(List<Face> faces) {
                                                    // Only photos with exactly one detected face are
                                                    // used for registration, so group shots or faceless
                                                    // photos never seed the stored face.
                                                    if (faces.size() == 1) {
                                                        registerData(faces, image);
                                                    }
                                                }
                                            });
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Crops each face's bounding box out of the source bitmap into a fresh 112x112 canvas and
     * passes that crop to the model; a non-empty result goes to updateResults for registration.
     */
    private void registerData(List<Face> faces, Bitmap original_bitmap) {
        Bitmap faceBmp = Bitmap.createBitmap(TF_OD_API_INPUT_SIZE, TF_OD_API_INPUT_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(faceBmp);
        for (Face face : faces) {
            final RectF boundingBox = new RectF(face.getBoundingBox());
            RectF boundingBox_Scale = new RectF(boundingBox);
            // Scale factors map the box onto the square, for example a 224 wide by 336 high box
            // gives sx1 0.5 and sy1 about 0.333, so width and height shrink by different amounts.
            final float sx1 = ((float) TF_OD_API_INPUT_SIZE) / boundingBox_Scale.width();
            final float sy1 = ((float) TF_OD_API_INPUT_SIZE) / boundingBox_Scale.height();
            Matrix matrix = new Matrix();
            // Translate so boundingBox's top left is at origin.
            matrix.postTranslate(-boundingBox_Scale.left, -boundingBox_Scale.top);
            // Scale boundingBox to 0->TF_OD__size x 0->TF_OD_size meaning width and height of 112
            // Note: Scale will not preserve aspect ratio because can't tell good min/max X/Y
            matrix.postScale(sx1, sy1);
            canvas.drawBitmap(original_bitmap, matrix, null);
            // faceBmp is the canvas drawn just above, so the model sees only the scaled face
            // region.
            List<SimilarityClassifier.Recognition> imageFront = detector.recognizeImage(faceBmp, true);
            if (imageFront.size() > 0) {
                updateResults(imageFront);
            }
        }

    }

    /**
     * Returns whole years between the birth date and today as a string.
     */
    private String getAge(String birthDate) {
        // Expects at least three dash-separated numeric parts in year, month, day order; fewer
        // parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
        // NumberFormatException.
        String adata[] = birthDate.split("-");
        String year = adata[0];
        String month = adata[1];
        String day = adata[2];

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months are zero-based
        dob.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Takes one year off if this year's birthday has not come yet, for example birth month 8
        // day 15 against today month 5 gives the plain year difference minus one; on the birthday
        // itself no year is taken off.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        Integer ageInt = new Integer(age);
        return ageInt.toString();
    }

    private void initListener() {
        settings.setOnClickListener(this);
        edit_click.setOnClickListener(this);
        login_instagram.setOnClickListener(this);
        golden_button.setOnClickListener(this);
    }

    /**
     * Rebuilds the grid list from the cached user and binds it to a three-column vertical grid.
     */
    private void initAdapter() {
        images.clear();
        // Null first entry shifts every real photo one slot right; OnResponse appends uploads to
        // the end of this same list.
        images.add(null);
        for (int i = 0; i < user.getImages().size(); i++) {
            Image image = user.getImages().get(i);
            images.add(image);
        }
        // Always true here because the null entry was just added, so the adapter is created even
        // for a user with no photos.
        if (images.size() > 0) {
            upload_photos_adapter = new Upload_Photos_Adapter(getActivity(), images, this, user);
            upload_recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false));
            upload_recycler.setAdapter(upload_photos_adapter);
        }
    }

    private void initView(View view) {
        upload_recycler = view.findViewById(R.id.upload_recycler);
        golden_button = view.findViewById(R.id.golden_button);
        // Regular subscribers never see the upgrade button; onResume repeats this check so a
        // purchase made elsewhere hides it on return.
        if (Prefrancemanager.getSubscriptionRegular()) {
            golden_button.setVisibility(View.GONE);
        } else {
            golden_button.setVisibility(View.VISIBLE);
        }
        settings = view.findViewById(R.id.settings);
        edit_click = view.findViewById(R.id.edit_click);
        login_instagram = view.findViewById(R.id.login_instagram);
        login_name = view.findViewById(R.id.login_name);
        login_education = view.findViewById(R.id.login_education);
        insta_text = view.findViewById(R.id.insta_text);
        profile_image = view.findViewById(R.id.profile_image);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings:
                startActivity(new Intent(getActivity(), Setting_Activity.class));
                break;
            case R.id.edit_click:
                Intent intent_edit = new Intent(getActivity(), Editprofile_Activity.class);
                // Request code 110 is matched in onActivityResult, which reads the edited MainUser
                // from the "data" extra.
                startActivityForResult(intent_edit, 110);
                break;
            case R.id.login_instagram:
                // An empty stored Instagram value starts the login flow; otherwise the stored JSON
                // is parsed into a SocialUser and its user name opens the profile.
                if (TextUtils.isEmpty(Prefrancemanager.getInstagram())) {
                    instaGetCode();
                } else {
                    Gson gson = new Gson();
                    String jsondata = Prefrancemanager.getInstagram();
                    Log.d("data", "onClick: ====>" + jsondata);
                    SocialUser socialUser = gson.fromJson(jsondata, SocialUser.class);
                    Intent open_instagram = newInstagramProfileIntent(socialUser.getUserName());
                    this.startActivity(open_instagram);
                }
                break;
            case R.id.golden_button:
                subscriptionClass = new Subscription_Class(getActivity());
                subscriptionClass.initDialog(1, Constant.pre_swipe_title, Constant.pre_swipe_dis, Constant.pre_swipe_period, Constant.pre_swipe_prise);
                break;
        }
    }

    /**
     * Builds a view intent for an Instagram profile: if the Instagram package is installed, the
     * "_u/" link is pinned to that app, otherwise the plain web link is used.
     */
    public Intent newInstagramProfileIntent(String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which falls
            // through to the web URL below.
            if (getActivity().getPackageManager().getPackageInfo("com.instagram.android", 0) != null) {
                intent.setData(Uri.parse("http://instagram.com/_u/" + name));
                intent.setPackage("com.instagram.android");
                return intent;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        intent.setData(Uri.parse("https://instagram.com/" + name));
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 101 is handled; a grant opens the gallery with request code 100, which
        // onActivityResult handles as a new profile photo.
        switch (requestCode) {
            case 101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent_gallery = new Intent(getActivity(), Gallery_Activity.class);
                    startActivityForResult(intent_gallery, 100);
                } else {
                    Toast.makeText(getActivity(), "Please allow this permission...", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Sends the delete request, removes matching photos from the cached user, and saves the user
     * back as JSON; the header image is refreshed later in OnResponse.
     */
    @Override
    public void deletePhoto(String photoId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", user.getUserId());
        param.put("user_token", user.getUserToken());
        param.put("photo_Id", photoId);
        deleteUserPhoto(param);
        // Matching is by photo id, so every entry whose id equals photoId is removed.
        for (int i = 0; i < user.getImages().size(); i++) {
            if (user.getImages().get(i).getPhotoId().equals(photoId)) {
                user.getImages().remove(i);
            }
        }
        Gson gson = new Gson();
        String s = gson.toJson(user);
        setMainUser(s);
    }

    @Override
    public void OnResponse(JSONObject response, ApiCall apiCall) {
        if (apiCall == ApiCall.DELETE_USER_PHOTO) {
            Log.d("data", "OnResponse: ====>" + response.toString());
            // Reloads the header only when the list is empty or its first URL differs from the
            // shown one, so deleting a photo other than the first leaves the header untouched.
            if (user.getImages().isEmpty() || !user.getImages().get(0).getUrl().equals(image_name)) {
                if (user.getImages().size() > 0) {
                    Glide.with(getActivity()).load(user.getImages().get(0).getUrl()).into(profile_image);
                    image_name = user.getImages().get(0).getUrl();
                } else {
                    Glide.with(getActivity()).load(getActivity().getResources().getDrawable(R.drawable.iv_placehodler)).into(profile_image);
                }
            }
        } else if (apiCall == ApiCall.UPLOAD_IMAGES) {
            try {
                // Stores the returned user JSON as the cached user, then reloads it so both this
                // fragment and the adapter work from the server's copy.
                setMainUser(response.getJSONObject("ResponseData").toString());
                user = getMainUser();
                upload_photos_adapter.setMainUser(user);
                // Assumes the newly uploaded photo is last in the returned image list and appends
                // it to the grid, matching the single notifyItemInserted at the end.
                images.add(user.getImages().get(user.getImages().size() - 1));
                upload_photos_adapter.notifyItemInserted(images.size() - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    temp = data.getStringExtra("path");
                    // Decoding with inJustDecodeBounds reads only the width and height, which
                    // become the compression limits so the image is compressed without being
                    // scaled down.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    BitmapFactory.decodeFile(temp, bmOptions);
                    ImageCompression.maxHeight = bmOptions.outHeight;
                    ImageCompression.maxWidth = bmOptions.outWidth;
                    String imgCompressionPath = ImageCompression.compressImage(temp, getActivity());
                    showProgressDialog();
                    // Rotation and face detection run off the UI thread while the progress dialog
                    // shows; every result path in setData and checkData dismisses it on the UI
                    // thread.
                    new Thread(() -> {
                        setData(imgCompressionPath);
                    }).start();
                }
            } else if (requestCode == 110) {
                // Unlike the gallery branch there is no null check on data; the returned user
                // refreshes the adapter and header but not the photo grid.
                user = (MainUser) data.getSerializableExtra("data");
                upload_photos_adapter.setMainUser(user);
                login_name.setText(user.getFirstName() + " " + user.getLastName() + "," + getAge(user.getBirthDate()));
                login_education.setText(user.getEducation());
            }
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering on; width and height swap for
     * 90 and 270.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Decodes the compressed file, turns it upright from its EXIF orientation, and runs face
     * detection; exactly one face moves on to checkData, while zero or several faces show a
     * message and stop.
     */
    private void setData(String current_mImagePath) {
        Bitmap newbitmap = null;
        Bitmap bitmap = BitmapFactory.decodeFile(current_mImagePath, new BitmapFactory.Options());
        try {
            ExifInterface exif = new ExifInterface(current_mImagePath);
            // Orientations other than 90, 180 or 270 degrees keep the bitmap as decoded, so
            // flipped EXIF values are not corrected.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    newbitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    newbitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    newbitmap = rotateImage(bitmap, 270);
                    break;
                default:
                    newbitmap = bitmap;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the EXIF data cannot be read, the bitmap is dropped and the null value is what
            // reaches InputImage below.
            newbitmap = null;
        }
        InputImage image = InputImage.fromBitmap(newbitmap, 0);
        Bitmap finalNewbitmap = newbitmap;
        faceDetector.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                if (faces.size() == 0) {
                                    msg = "No face was detected or face was too small. Please select a different image";
                                    // Copied into a local so the Runnable captures a fixed value
                                    // rather than the shared msg field.
                                    String display = msg;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            Toast.makeText(getActivity(), "" + display, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (faces.size() > 1) {
                                    msg = "More than one face was detected. Please select a different image";
                                    String display = msg;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            Toast.makeText(getActivity(), "" + display, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    checkData(faces, current_mImagePath, finalNewbitmap);
                                }
                            }
                        });
    }

    /**
     * Decides whether a single-face photo may be uploaded, cropping the face to 112x112 the same
     * way registerData does.
     */
    private void checkData(List<Face> faces, String current_mImagePath, Bitmap uploadbitmap) {
        Bitmap faceBmp = Bitmap.createBitmap(TF_OD_API_INPUT_SIZE, TF_OD_API_INPUT_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(faceBmp);
        for (Face face : faces) {
            final RectF boundingBox = new RectF(face.getBoundingBox());
            RectF boundingBox_Scale = new RectF(boundingBox);
            final float sx1 = ((float) TF_OD_API_INPUT_SIZE) / boundingBox_Scale.width();
            final float sy1 = ((float) TF_OD_API_INPUT_SIZE) / boundingBox_Scale.height();
            Matrix matrix = new Matrix();
            // Translate so boundingBox's top left is at origin.
            matrix.postTranslate(-boundingBox_Scale.left, -boundingBox_Scale.top);
            // Scale boundingBox to 0->TF_OD__size x 0->TF_OD_size meaning width and height of 112
            // Note: Scale will not preserve aspect ratio because can't tell good min/max X/Y
            matrix.postScale(sx1, sy1);
            canvas.drawBitmap(uploadbitmap, matrix, null);
            List<SimilarityClassifier.Recognition> imageFront = detector.recognizeImage(faceBmp, true);
            if (imageFront.size() > 0) {
                SimilarityClassifier.Recognition recognition = imageFront.get(0);
                float faceDistance = recognition.getDistance();
                // Title equal to the user id means the closest registered face is the user's own;
                // then the distance decides whether the upload goes ahead.
                if (recognition.getTitle().equals(user.getUserId())) {
                    // Distances below 1.0 count as the same person, for example 0.7 uploads while
                    // 1.2 shows the warning instead.
                    if (faceDistance < 1.0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                try {
                                    uploadImages(current_mImagePath);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Toast.makeText(getActivity(), "Please upload an image that has your face!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // Best match is not the user's face, so this face is registered under the user
                    // id and the photo is uploaded without a distance check; this branch does not
                    // dismiss the progress dialog itself.
                    updateResults(imageFront);
                    try {
                        uploadImages(current_mImagePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Registers only the first recognition, and only if it carries extra data, under the user id;
     * the flag change then stops the initSet scan.
     */
    private void updateResults(List<SimilarityClassifier.Recognition> results) {
        if (results.size() > 0) {
            SimilarityClassifier.Recognition result = results.get(0);
            if (result.getExtra() != null) {
                detector.register(user.getUserId(), result);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Written on the UI thread, but the volatile field lets the background
                        // scan see it before its next photo.
                        checked = false;
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the Instagram label and subscription button each time the fragment returns,
        // since other screens can change both stored values.
        if (!TextUtils.isEmpty(Prefrancemanager.getInstagram())) {
            insta_text.setText("Open Instagram");
        } else {
            insta_text.setText("Login With Instagram");
        }
        if (this.golden_button != null) {
            if (Prefrancemanager.getSubscriptionRegular()) {
                golden_button.setVisibility(View.GONE);
            } else {
                golden_button.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void OnError(ApiCall apiCall, String errmsg) {
        // Only upload errors produce a toast; other failed calls are silent here.
        if (apiCall == ApiCall.UPLOAD_IMAGES) {
            Toast.makeText(getActivity(), "" + errmsg, Toast.LENGTH_SHORT).show();
        }
    }
}
