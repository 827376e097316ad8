/*
 * Stand-in for TensorFlow Lite's Interpreter, whose engine is native Android code that does not run
 * here; written from the app's calls (Face.tflite.TFLiteObjectDetectionAPIModel). It does not execute
 * the model file. It turns a square RGB float32 input into an embedding of the output's length by a
 * fixed projection of the pixels: each colour channel is averaged over a g x g grid (g x g x 3 values,
 * 8 x 8 x 3 = 192 for the face model), the values are centred on their mean and scaled to unit length.
 * The same crop gives the same embedding, a similar crop a near one, and a crop of another pattern or
 * other colours a far one (Euclidean distances lie between 0 and 2).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class Interpreter {

    /** model: the model file's bytes, which must not be empty. */
    public Interpreter(ByteBuffer model) {
        if (model == null || model.capacity() == 0) {
            throw new IllegalArgumentException("Model ByteBuffer is empty");
        }
    }

    /** input: a ByteBuffer of side x side x 3 float32 values; output: a float[1][g * g * 3]. */
    public void run(Object input, Object output) {
        ByteBuffer in = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
        float[] out = ((float[][]) output)[0];
        int grid = (int) Math.round(Math.sqrt(out.length / 3.0));
        int side = (int) Math.round(Math.sqrt(in.capacity() / 12.0));
        if (grid * grid * 3 != out.length || side * side * 12 != in.capacity() || side % grid != 0) {
            throw new IllegalArgumentException("Cannot map an input of " + in.capacity() + " bytes to " + out.length + " values");
        }
        Arrays.fill(out, 0);
        int cell = side / grid;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                for (int c = 0; c < 3; c++) {
                    out[((y / cell) * grid + x / cell) * 3 + c] += in.getFloat(((y * side + x) * 3 + c) * 4) / (cell * cell);
                }
            }
        }
        float mean = 0;
        for (float v : out) {
            mean += v / out.length;
        }
        double norm = 0;
        for (int i = 0; i < out.length; i++) {
            out[i] -= mean;
            norm += out[i] * out[i];
        }
        for (int i = 0; norm > 0 && i < out.length; i++) {
            out[i] /= (float) Math.sqrt(norm);
        }
    }
}
