/*
 * Stand-in for the CardStackView library, which no registry here serves; written from the app's calls.
 * The edge behind which the cards under the top card peek out.
 */
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top, Bottom
}
