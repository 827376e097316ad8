/*
 * Produces a smaller JPEG copy of an image file and returns its path. It reads the bounds first,
 * fits the size within maxWidth by maxHeight keeping the aspect ratio, and decodes with a sample
 * size. It then draws the decoded bitmap onto a canvas of the exact target size and applies the
 * EXIF rotation. The result is written at quality 30 into a hidden folder under external storage
 * and announced to the media scanner. Most failures are printed and processing continues, so the
 * returned path may point to a file that was never written.
 */
package com.tellevo.meet.people.dating.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCompression {
    /**
     * Public mutable statics, so a change here affects every later call.
     */
    public static float maxHeight = 1280.0f;
    public static float maxWidth = 1280.0f;

    public static String compressImage(String imagePath, Context context) {
        File file = new File(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, which fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        try {
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;
            float height = actualHeight;
            // Fit the image into maxWidth x maxHeight while keeping its aspect ratio
            if (height > maxHeight || actualWidth > maxWidth) {
                // For a 4000x3000 image, imgRatio 1.33 exceeds maxRatio 1.0, so height becomes
                // 1280/4000*3000 = 960 and width 1280; a 3000x4000 image gives 960x1280 instead.
                if (imgRatio < maxRatio) {
                    actualWidth = (int) (maxHeight / height * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    actualHeight = (int) (maxWidth / actualWidth * height);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here options still holds the original size, so for 4000x3000 targeting 1280x960 the
        // sample size works out to 3.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Scratch buffer of 16 KB used by the decoder while reading.
        options.inTempStorage = new byte[16384];
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the full decode, outWidth and outHeight hold the sampled bitmap's size, so these
        // ratios stretch it exactly to the target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(ratioX, ratioY, middleX, middleY);
        try {
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(matrix);
            // Draws the sampled bitmap centred, and the matrix scales it about the centre so it
            // fills the target canvas.
            canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            // The sampled bitmap has been copied into scaledBitmap and is released here.
            bitmap.recycle();
        }
        Bitmap rotatedBitmap = scaledBitmap;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix rotateMatrix = new Matrix();
            // Any other orientation leaves the matrix at identity, so createBitmap just copies
            // scaledBitmap.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateMatrix.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateMatrix.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateMatrix.postRotate(270.0f);
            }
            int width = scaledBitmap.getWidth();
            int height = scaledBitmap.getHeight();
            rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, width, height, rotateMatrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String filename = getFilename(file, context);
        File compressedFile = new File(filename);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filename);
            // Quality 30 favours a small file over image detail.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
            fileOutputStream.close();
            // Announces the new file twice, by the scan broadcast and by scanFile, whose callback
            // does nothing.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(compressedFile));
            context.sendBroadcast(intent);
            MediaScannerConnection.scanFile(context, new String[]{compressedFile.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the pixel
     * count is at most twice the target. Example: 4000x3000 to 1280x960 gives round(3.125) = 3 for
     * both, and 12,000,000/9 is under 2,457,600, so it returns 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
        } else {
            inSampleSize = 1;
        }
        // Only entered with a sample size of at least 1, so this loop never divides by zero.
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Builds a path of the form app folder/.Compress/<base><time stamp>.jpeg, creating each folder
     * level with mkdir if missing.
     */
    private static String getFilename(File file, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStorageDirectory().getPath());
        stringBuilder.append("/Autoswiper Dating");
        File appDir = new File(stringBuilder.toString());
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File compressDir = new File(appDir.getAbsolutePath());
        if (!compressDir.exists()) {
            compressDir.mkdir();
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(compressDir.getPath());
        stringBuilder2.append("/.Compress");
        compressDir = new File(stringBuilder2.toString());
        if (!compressDir.exists()) {
            compressDir.mkdir();
        }
        String baseName = null;
        try {
            // Keeps the text before the first dot, so "a.b.jpg" gives "a"; a name with no dot is
            // kept whole.
            baseName = file.getName().split("\\.")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseName == null)
            baseName = "compress";

        stringBuilder = new StringBuilder();
        stringBuilder.append(baseName);
        // The time stamp has second resolution, so two compressions of the same file within one
        // second share a path.
        stringBuilder.append(new SimpleDateFormat("HHmmss_dMyy").format(new Date()));
        stringBuilder.append(".jpeg");
        String fileName = String.valueOf(stringBuilder);
        stringBuilder = new StringBuilder();
        stringBuilder.append(compressDir.getPath());
        stringBuilder.append("/");
        stringBuilder.append(fileName);
        return new File(stringBuilder.toString()).getPath();
    }
}
