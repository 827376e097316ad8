package com.tellevo.meet.people.dating.Face.tflite;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Face recognition by similarity: a face crop becomes an embedding, which is compared with the
 * embeddings registered under a name.
 */
public interface SimilarityClassifier {

    /** Keeps the embedding of the recognition (its extra) under the name. */
    void register(String name, Recognition recognition);

    /**
     * Returns the registered face nearest to this face crop, with its distance; with nothing
     * registered, the labels' default title and the largest distance. With storeExtra the result
     * carries the crop's embedding as its extra, ready to register.
     */
    List<Recognition> recognizeImage(Bitmap bitmap, boolean storeExtra);

    /** One result: the title of the nearest registered face, its distance and the embedding. */
    class Recognition {
        private final String title;
        private final Float distance;
        private Object extra;

        public Recognition(String title, Float distance) {
            this.title = title;
            this.distance = distance;
        }

        public String getTitle() {
            return title;
        }

        public Float getDistance() {
            return distance;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }
    }
}
