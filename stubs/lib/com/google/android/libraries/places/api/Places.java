/*
 * Stand-in for Google's Places SDK (com.google.android.libraries.places:places), which is not
 * served by the registry here (only Maven Central is reachable, and Places lives on Google's own
 * repository); written from the app's calls (Setting_Activity: initialize with the maps key,
 * then createClient, whose client the app never uses). It keeps the key and hands out a client
 * bound to it; like the real SDK, a client cannot be made before initialize.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(apiKey);
    }
}
