package com.tellevo.meet.people.dating.Face.tflite;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The face model (MobileFaceNet) run by TensorFlow Lite. A square face crop becomes the model's
 * input (RGB normalised to [-1, 1], or raw bytes for a quantized model), the interpreter turns it
 * into a 192-value embedding, and the nearest registered embedding by Euclidean distance is the
 * result.
 */
public class TFLiteObjectDetectionAPIModel implements SimilarityClassifier {

    private static final int OUTPUT_SIZE = 192;
    private static final float IMAGE_MEAN = 128.0f;
    private static final float IMAGE_STD = 128.0f;
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /** The titles known before any face is registered; the first names a face that matches none. */
    private final List<String> labels = new ArrayList<>();
    private final HashMap<String, Recognition> registered = new HashMap<>();
    private int inputSize;
    private boolean isModelQuantized;
    private Interpreter tfLite;

    private TFLiteObjectDetectionAPIModel() {
    }

    /**
     * Loads the labels (one a line; the name may carry the file:///android_asset/ prefix) and the
     * model from the assets. inputSize is the side of the square crops recognizeImage gets.
     */
    public static SimilarityClassifier create(AssetManager assetManager, String modelFilename, String labelFilename,
                                              int inputSize, boolean isQuantized) throws IOException {
        TFLiteObjectDetectionAPIModel d = new TFLiteObjectDetectionAPIModel();
        String labelsAsset = labelFilename.startsWith(ASSET_PREFIX) ? labelFilename.substring(ASSET_PREFIX.length()) : labelFilename;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(labelsAsset)))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    d.labels.add(line.trim());
                }
            }
        }
        d.tfLite = new Interpreter(loadModelFile(assetManager, modelFilename));
        d.inputSize = inputSize;
        d.isModelQuantized = isQuantized;
        return d;
    }

    /**
     * Reads the model into a direct buffer. The asset is streamed, not memory-mapped, because the
     * build may store it compressed, and a compressed asset has no file descriptor to map.
     */
    private static ByteBuffer loadModelFile(AssetManager assets, String modelFilename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = assets.open(modelFilename)) {
            byte[] chunk = new byte[16384];
            for (int n; (n = in.read(chunk)) > 0; ) {
                bytes.write(chunk, 0, n);
            }
        }
        ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
        model.put(bytes.toByteArray());
        model.rewind();
        return model;
    }

    @Override
    public void register(String name, Recognition recognition) {
        registered.put(name, recognition);
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap, boolean storeExtra) {
        int[] pixels = new int[inputSize * inputSize];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, inputSize, inputSize);
        ByteBuffer imgData = ByteBuffer.allocateDirect(pixels.length * 3 * (isModelQuantized ? 1 : 4));
        imgData.order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            for (int shift = 16; shift >= 0; shift -= 8) {
                int value = (pixel >> shift) & 0xFF;
                if (isModelQuantized) {
                    imgData.put((byte) value);
                } else {
                    imgData.putFloat((value - IMAGE_MEAN) / IMAGE_STD);
                }
            }
        }
        imgData.rewind();
        float[][] embeddings = new float[1][OUTPUT_SIZE];
        tfLite.run(imgData, embeddings);

        String title = labels.get(0);
        float distance = Float.MAX_VALUE;
        for (Map.Entry<String, Recognition> entry : registered.entrySet()) {
            float[] known = ((float[][]) entry.getValue().getExtra())[0];
            float sum = 0;
            for (int i = 0; i < OUTPUT_SIZE; i++) {
                float diff = embeddings[0][i] - known[i];
                sum += diff * diff;
            }
            float d = (float) Math.sqrt(sum);
            if (d < distance) {
                distance = d;
                title = entry.getKey();
            }
        }
        Recognition recognition = new Recognition(title, distance);
        if (storeExtra) {
            recognition.setExtra(embeddings);
        }
        List<Recognition> results = new ArrayList<>();
        results.add(recognition);
        return results;
    }
}
