/*
 * Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), whose detector is native
 * Android code that does not run here; written from the app's calls. Gives the detector, which
 * always works as the app's options ask (fast, bounding boxes only).
 */
package com.google.mlkit.vision.face;

public class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
