/*
 * Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), whose detector is native
 * Android code that does not run here; written from the app's calls (Profile_Picture_Activity,
 * Profile_Fragment). The InputImage is the real one (com.google.mlkit:vision-common).
 *
 * Rule: a face is a blob of foreground. The picture is sampled on a grid of at most 64 x 64 cells
 * (the pixel at each cell's centre). The background is the mean colour of the border cells; a cell
 * whose colour differs from it by more than 40 in a channel is foreground. Foreground cells that touch
 * (up, down, left, right) form one blob, and each blob at least 1/8 of the grid wide and high is a face,
 * its bounding box the blob's cells. So a blank picture has no face, a picture with one figure on a
 * plain ground has one, and two separate figures are two faces. As with ML Kit, the result is
 * delivered through a Task, whose listeners run on the main thread.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private static final int GRID = 64;
    private static final int THRESHOLD = 40;

    private boolean closed;

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("The face detector is closed"));
        }
        return Tasks.forResult(detect(image.getBitmapInternal()));
    }

    /** As with ML Kit, a closed detector takes no more pictures. */
    public void close() {
        closed = true;
    }

    private static List<Face> detect(Bitmap bitmap) {
        int step = Math.max(1, (Math.max(bitmap.getWidth(), bitmap.getHeight()) + GRID - 1) / GRID);
        int w = Math.max(1, bitmap.getWidth() / step);
        int h = Math.max(1, bitmap.getHeight() / step);
        int[] cells = new int[w * h];
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < cells.length; i++) {
            int x = i % w, y = i / w;
            cells[i] = bitmap.getPixel(Math.min(x * step + step / 2, bitmap.getWidth() - 1),
                    Math.min(y * step + step / 2, bitmap.getHeight() - 1));
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                r += Color.red(cells[i]);
                g += Color.green(cells[i]);
                b += Color.blue(cells[i]);
                n++;
            }
        }
        boolean[] foreground = new boolean[cells.length];
        for (int i = 0; i < cells.length; i++) {
            foreground[i] = Math.abs(Color.red(cells[i]) - r / n) > THRESHOLD
                    || Math.abs(Color.green(cells[i]) - g / n) > THRESHOLD
                    || Math.abs(Color.blue(cells[i]) - b / n) > THRESHOLD;
        }
        List<Face> faces = new ArrayList<>();
        int[] stack = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            if (!foreground[i]) {
                continue;
            }
            int minX = w, minY = h, maxX = -1, maxY = -1, top = 0;
            foreground[i] = false;
            stack[top++] = i;
            while (top > 0) {
                int c = stack[--top], x = c % w, y = c / w;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] next = {x > 0 ? c - 1 : -1, x < w - 1 ? c + 1 : -1, y > 0 ? c - w : -1, y < h - 1 ? c + w : -1};
                for (int k : next) {
                    if (k >= 0 && foreground[k]) {
                        foreground[k] = false;
                        stack[top++] = k;
                    }
                }
            }
            if (maxX - minX + 1 >= w / 8 && maxY - minY + 1 >= h / 8) {
                faces.add(new Face(new Rect(minX * step, minY * step,
                        Math.min((maxX + 1) * step, bitmap.getWidth()), Math.min((maxY + 1) * step, bitmap.getHeight()))));
            }
        }
        return faces;
    }
}
