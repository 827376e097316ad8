/*
 * Stand-in for the CardStackView library, which no registry here serves; written from the app's calls.
 * Whether cards leave by code (swipe()), by the finger, by both or not at all.
 */
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {
    AutomaticAndManual, Automatic, Manual, None;

    boolean automatic() {
        return this == AutomaticAndManual || this == Automatic;
    }

    boolean manual() {
        return this == AutomaticAndManual || this == Manual;
    }
}
