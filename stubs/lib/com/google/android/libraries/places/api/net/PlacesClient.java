/*
 * Stand-in for the Places SDK client (see Places.java for why): the app only keeps it, so it
 * only carries the key it was made with.
 */
package com.google.android.libraries.places.api.net;

public class PlacesClient {

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }
}
