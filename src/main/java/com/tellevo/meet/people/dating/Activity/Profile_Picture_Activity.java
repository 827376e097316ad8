/*
 * Lets the user fill up to six photo slots and accepts a photo only when it shows exactly one
 * face. A tap on an empty slot checks storage permission and opens the gallery screen, using the
 * slot number 1 to 6 as the request code. The returned file path is decoded and turned upright
 * from its EXIF tag on a worker thread, then passed to ML Kit face detection. A single face is
 * cropped to 112×112 and given to the similarity model: the first photo is registered as
 * "profile", and later photos need a distance below 1.0. image_list holds accepted paths by slot,
 * the cancel icons' visibility marks filled slots, and changeButton rebuilds the list that is
 * handed to the next screen.
 */
package com.tellevo.meet.people.dating.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Face.tflite.SimilarityClassifier;
import com.tellevo.meet.people.dating.Face.tflite.TFLiteObjectDetectionAPIModel;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Profile_Picture_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Side length of the square face crop given to the model. checkData draws every crop at this
     * size.
     */
    private static final int TF_OD_API_INPUT_SIZE = 112;
    private static final boolean TF_OD_API_IS_QUANTIZED = false;
    private static final String TF_OD_API_MODEL_FILE = "mobile_face_net.tflite";
    private static final String TF_OD_API_LABELS_FILE = "file:///android_asset/labelmap.txt";
    /**
     * Accepted file paths by slot. Index 0 to 5 matches image1 to image6, and null means the slot
     * is empty.
     */
    String[] image_list = {null, null, null, null, null, null};
    private LinearLayout prof_lay, continue_lay;
    private LinearLayout progress_back;
    private ImageView image1, image2, image3, image4, image5, image6, can_1, can_2, can_3, can_4, can_5, can_6;
    private ImageView back_selprof;
    /**
     * The non-null entries of image_list in slot order. changeButton rebuilds it, and the continue
     * button hands it on.
     */
    ArrayList<String> images = new ArrayList<>();
    private int read_storage;
    /**
     * Slot number 1 to 6 of the last tap. It is kept so that a permission grant can reopen the
     * gallery for the same slot.
     */
    private int pos;
    private String msg = null;
    private SimilarityClassifier detector;

    private FaceDetector faceDetector;
    private int targetW, targetH;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);
        initView();
        initListener();

        try {
            // Loads the face model and label file from the app's assets, using the crop size and
            // the non-quantized flag above.
            detector =
                    TFLiteObjectDetectionAPIModel.create(
                            getAssets(),
                            TF_OD_API_MODEL_FILE,
                            TF_OD_API_LABELS_FILE,
                            TF_OD_API_INPUT_SIZE,
                            TF_OD_API_IS_QUANTIZED);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // Fast mode with no contours and no classification, because only bounding boxes are used,
        // to count faces and to crop them.
        FaceDetectorOptions detectorOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                        .build();

        faceDetector = FaceDetection.getClient(detectorOpts);
    }

    private void initListener() {
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        image6.setOnClickListener(this);
        can_1.setOnClickListener(this);
        can_2.setOnClickListener(this);
        can_3.setOnClickListener(this);
        can_4.setOnClickListener(this);
        can_5.setOnClickListener(this);
        can_6.setOnClickListener(this);
        continue_lay.setOnClickListener(this);
        back_selprof.setOnClickListener(this);
    }

    private void initView() {
        prof_lay = (LinearLayout) findViewById(R.id.prof_lay);
        getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = Constant.getDisplayMetrics(this);
        // The photo area's height is set to the screen width, which makes it a square as wide as
        // the display.
        int screenHeight = displayMetrics.widthPixels;
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
        prof_lay.setLayoutParams(parameters);
        progress_back = (LinearLayout) findViewById(R.id.progress_back);

        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        image5 = (ImageView) findViewById(R.id.image5);
        image6 = (ImageView) findViewById(R.id.image6);

        can_1 = (ImageView) findViewById(R.id.can_1);
        can_2 = (ImageView) findViewById(R.id.can_2);
        can_3 = (ImageView) findViewById(R.id.can_3);
        can_4 = (ImageView) findViewById(R.id.can_4);
        can_5 = (ImageView) findViewById(R.id.can_5);
        can_6 = (ImageView) findViewById(R.id.can_6);
        continue_lay = (LinearLayout) findViewById(R.id.continue_lay);
        back_selprof = (ImageView) findViewById(R.id.back_selprof);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image1:
                // Slot numbers start at 1 here and are also the request codes. onActivityResult
                // maps them back to array indexes 0 to 5.
                imagePick(1);
                break;
            case R.id.image2:
                imagePick(2);
                break;
            case R.id.image3:
                imagePick(3);
                break;
            case R.id.image4:
                imagePick(4);
                break;
            case R.id.image5:
                imagePick(5);
                break;
            case R.id.image6:
                imagePick(6);
                break;
            case R.id.back_selprof:
                super.onBackPressed();
                break;
            case R.id.can_1:
                // Removing a photo hides the slot's cancel icon, which imagePick reads as "slot
                // empty". It also clears the stored path and the shown image, then refreshes the
                // continue button.
                can_1.setVisibility(View.GONE);
                image_list[0] = null;
                image1.setImageResource(0);
                changeButton();
                break;
            case R.id.can_2:
                can_2.setVisibility(View.GONE);
                image_list[1] = null;
                image2.setImageResource(0);
                changeButton();
                break;
            case R.id.can_3:
                can_3.setVisibility(View.GONE);
                image_list[2] = null;
                image3.setImageResource(0);
                changeButton();
                break;
            case R.id.can_4:
                can_4.setVisibility(View.GONE);
                image_list[3] = null;
                image4.setImageResource(0);
                changeButton();
                break;
            case R.id.can_5:
                can_5.setVisibility(View.GONE);
                image_list[4] = null;
                image5.setImageResource(0);
                changeButton();
                break;


            case R.id.can_6:
                can_6.setVisibility(View.GONE);
                image_list[5] = null;
                image6.setImageResource(0);
                changeButton();
                break;
            case R.id.continue_lay:
                // Continue does nothing until at least one photo is accepted. The paths are stored
                // in the shared user data before the name screen opens.
                if (images.size() > 0) {
                    if (!Prefrancemanager.getFacebookLogin()) {
                        Constant.userData.setImgPaths(images);
                        startActivity(new Intent(this, Firstname_Activity.class));
                    } else {
                        Constant.userData.setImgPaths(images);
                        startActivity(new Intent(this, Firstname_Activity.class));

                    }
                }
                break;

        }
    }

    private void imagePick(int pos) {

        this.pos = pos;
        // Only the write permission is checked here. The request below asks for both read and
        // write.
        read_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (read_storage == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, Gallery_Activity.class);


            switch (pos) {
                case 1:
                    // A visible cancel icon means the slot already holds a photo. Tapping that
                    // slot does nothing until the photo is removed.
                    if (can_1.getVisibility() == View.GONE) {
                        startActivityForResult(intent, 1);
                    }
                    break;
                case 2:
                    if (can_2.getVisibility() == View.GONE) {
                        startActivityForResult(intent, 2);
                    }
                    break;
                case 3:
                    if (can_3.getVisibility() == View.GONE) {
                        startActivityForResult(intent, 3);
                    }
                    break;
                case 4:
                    if (can_4.getVisibility() == View.GONE) {
                        startActivityForResult(intent, 4);
                    }
                    break;
                case 5:
                    if (can_5.getVisibility() == View.GONE) {
                        startActivityForResult(intent, 5);
                    }
                    break;
                case 6:

                    if (can_6.getVisibility() == View.GONE) {
                        startActivityForResult(intent, 6);
                    }
                    break;

            }
        } else {
            // Request code 101 is matched in onRequestPermissionsResult, which retries with the
            // saved pos.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 101) {
            // Only the result of the first requested permission decides. An empty result array
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePick(pos);
            } else {
                Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a "path" extra are ignored, and no slot changes.
        if (resultCode == RESULT_OK && data.getStringExtra("path") != null) {
            if (requestCode == 1) {
                // The progress overlay is shown before decoding starts and is hidden again by the
                // branches in setData and checkData. While it is visible, back presses are
                // ignored.
                progress_back.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding, rotation and detection run off the main thread. The index is
                        // the zero-based slot, one less than the request code.
                        setData(0, data);

                    }
                }).start();

            } else if (requestCode == 2) {
                progress_back.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        setData(1, data);

                    }
                }).start();
            } else if (requestCode == 3) {
                progress_back.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        setData(2, data);

                    }
                }).start();
            } else if (requestCode == 4) {
                progress_back.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        setData(3, data);

                    }
                }).start();
            } else if (requestCode == 5) {
                progress_back.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        setData(4, data);

                    }
                }).start();
            } else if (requestCode == 6) {
                progress_back.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        setData(5, data);

                    }
                }).start();
            }

        }
    }

    /**
     * postRotate turns the image about its origin, and createBitmap shifts the result into place.
     * A 90 or 270 degree turn swaps the sides, for example 4000×3000 becomes 3000×4000. The true
     * flag filters the resampled pixels.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private void setData(final int index, final Intent data) {
        String path = data.getStringExtra("path");
        // decodeFile returns null for a file it cannot decode. A null bitmap is refused below.
        Bitmap bitmap_image = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);


            // The EXIF orientation tag tells how far the stored pixels must be turned to appear
            // upright. Applying it here makes faces upright before detection.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap_image = rotateImage(bitmap_image, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap_image = rotateImage(bitmap_image, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap_image = rotateImage(bitmap_image, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                // Normal, undefined and mirrored orientations leave the bitmap as decoded.
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the EXIF block cannot be read, the photo is refused rather than used without
            // rotation.
            bitmap_image = null;
        }
        // A file that cannot be decoded or read is refused like a picture without a face.
        if (bitmap_image == null) {
            runOnUiThread(() -> {
                progress_back.setVisibility(View.GONE);
                Toast.makeText(Profile_Picture_Activity.this, "This image cannot be read. Please select a different image", Toast.LENGTH_SHORT).show();
            });
            return;
        }

        // Copied into a final local so the detection listener can pass the upright bitmap on to
        // checkData.
        final Bitmap finalRotatedBitmap = bitmap_image;
        InputImage image =
                InputImage.fromBitmap(finalRotatedBitmap, 0);
        faceDetector.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                // Zero faces or several faces refuse the photo. Only a single face
                                // reaches the similarity check, so a crop never holds two people.
                                if (faces.size() == 0) {
                                    msg = "No face was detected or face was too small. Please select a different image";
                                    final String finalMsg = msg;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress_back.setVisibility(View.GONE);
                                            Toast.makeText(Profile_Picture_Activity.this, "" + finalMsg, Toast.LENGTH_SHORT).show();

                                        }
                                    });


                                } else if (faces.size() > 1) {

                                    msg = "More than one face was detected. Please select a different image";
                                    final String finalMsg1 = msg;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress_back.setVisibility(View.GONE);
                                            Toast.makeText(Profile_Picture_Activity.this, "" + finalMsg1, Toast.LENGTH_SHORT).show();

                                        }
                                    });

                                } else {
                                    checkData(faces, index, data, finalRotatedBitmap);
                                }
                            }
                        })
                .addOnFailureListener(e -> runOnUiThread(() -> {
                    progress_back.setVisibility(View.GONE);
                    Toast.makeText(Profile_Picture_Activity.this, "Face detection failed. Please select a different image", Toast.LENGTH_SHORT).show();
                }));
    }

    private void checkData(List<Face> faces, final int index, final Intent data, final Bitmap bitmap) {

        // One 112×112 bitmap receives the crop through the canvas below.
        Bitmap faceBmp = Bitmap.createBitmap(TF_OD_API_INPUT_SIZE, TF_OD_API_INPUT_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(faceBmp);


        for (Face face : faces) {
            final Rect boundingBox = face.getBoundingBox();
            RectF faceBB = new RectF(boundingBox);

            RectF targetedRect = new RectF(faceBB);
            // Example: a face box from (200, 100) to (424, 324) is 224 pixels wide and high, so
            // both scales are 0.5. Translating by (-200, -100) and then scaling maps the box onto
            // 0..112 on both axes, and the pixels outside fall off the canvas.
            final float scaleX = TF_OD_API_INPUT_SIZE / targetedRect.width();
            final float scaleY = TF_OD_API_INPUT_SIZE / targetedRect.height();
            Matrix matrix = new Matrix();
            // Crop the face box and scale it to the model's input size
            matrix.postTranslate(-targetedRect.left, -targetedRect.top);
            matrix.postScale(scaleX, scaleY);

            // The whole photo is drawn through the matrix, so only the face box lands inside the
            // 112×112 crop.
            canvas.drawBitmap(bitmap, matrix, null);

            final List<SimilarityClassifier.Recognition> resultsss = detector.recognizeImage(faceBmp, true);
            if (resultsss.size() > 0) {
                // Distance of the top result. Photos under 1.0 are accepted below: 0.7 passes and
                // 1.3 is refused.
                float conf = resultsss.get(0).getDistance();
                // With every slot empty this is the first photo. It is accepted without a distance
                // test, and updateResults registers its result under "profile".
                if (image_list[0] == null && image_list[1] == null && image_list[2] == null && image_list[3] == null && image_list[4] == null && image_list[5] == null) {
                    updateResults(resultsss);
                    if (index == 0) {
                        Glide.with(this).load(data.getStringExtra("path")).into(image1);
                        can_1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        Glide.with(this).load(data.getStringExtra("path")).into(image2);
                        can_2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        Glide.with(this).load(data.getStringExtra("path")).into(image3);
                        can_3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        Glide.with(this).load(data.getStringExtra("path")).into(image4);
                        can_4.setVisibility(View.VISIBLE);
                    } else if (index == 4) {
                        Glide.with(this).load(data.getStringExtra("path")).into(image5);
                        can_5.setVisibility(View.VISIBLE);
                    } else if (index == 5) {
                        Glide.with(this).load(data.getStringExtra("path")).into(image6);
                        can_6.setVisibility(View.VISIBLE);
                    }

                    // Storing the path marks the slot as filled, both for changeButton and for the
                    // all-empty test above.
                    image_list[index] = data.getStringExtra("path");

                } else if (conf < 1.0f) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_back.setVisibility(View.GONE);
                            if (index == 0) {
                                Glide.with(Profile_Picture_Activity.this).load(data.getStringExtra("path")).into(image1);
                                can_1.setVisibility(View.VISIBLE);
                            } else if (index == 1) {
                                Glide.with(Profile_Picture_Activity.this).load(data.getStringExtra("path")).into(image2);
                                can_2.setVisibility(View.VISIBLE);
                            } else if (index == 2) {
                                Glide.with(Profile_Picture_Activity.this).load(data.getStringExtra("path")).into(image3);
                                can_3.setVisibility(View.VISIBLE);
                            } else if (index == 3) {
                                Glide.with(Profile_Picture_Activity.this).load(data.getStringExtra("path")).into(image4);
                                can_4.setVisibility(View.VISIBLE);
                            } else if (index == 4) {
                                Glide.with(Profile_Picture_Activity.this).load(data.getStringExtra("path")).into(image5);
                                can_5.setVisibility(View.VISIBLE);
                            } else if (index == 5) {
                                Glide.with(Profile_Picture_Activity.this).load(data.getStringExtra("path")).into(image6);
                                can_6.setVisibility(View.VISIBLE);
                            }
                            image_list[index] = data.getStringExtra("path");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_back.setVisibility(View.GONE);
                            // A distance of 1.0 or more refuses the photo and leaves the slot
                            // empty.
                            Toast.makeText(Profile_Picture_Activity.this, "Please upload an image that has your face!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }


            }

        }

        // Runs after every check, accepted or not, to rebuild images and refresh the continue
        // button.
        changeButton();

    }

    private void updateResults(List<SimilarityClassifier.Recognition> results) {

        // Only the top result is registered, and only when it carries extra data. The overlay is
        // hidden in that case.
        if (results.size() > 0) {
            final SimilarityClassifier.Recognition result = results.get(0);

            if (result.getExtra() != null) {
                detector.register("profile", result);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_back.setVisibility(View.GONE);
                    }
                });

            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the progress overlay is visible, so the screen cannot be left
        // during a check.
        if (progress_back.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ML Kit face detector created in onCreate.
        faceDetector.close();
    }

    public void changeButton() {
        // Example: photos in slots 2 and 5 give images = [path2, path5] and the theme background.
        // With no photos the list is empty and the plain background is used.
        images.clear();
        for (int i = 0; i < image_list.length; i++) {
            if (image_list[i] != null) {
                images.add(image_list[i]);
            }
        }

        if (images.size() != 0) {
            continue_lay.setBackground(getResources().getDrawable(R.drawable.theme_back));

        } else {
            continue_lay.setBackground(getResources().getDrawable(R.drawable.continue_btn_back));

        }
    }
}
