/*
 * Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), whose detector is native
 * Android code that does not run here; written from the app's calls (Profile_Picture_Activity,
 * Profile_Fragment). A face found by FaceDetector: only its bounding box, in the picture's pixels.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
