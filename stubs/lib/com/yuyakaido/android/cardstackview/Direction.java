/*
 * Stand-in for the CardStackView library, which no registry here serves; written from the app's calls.
 * The side a card leaves or comes back from.
 */
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.List;

public enum Direction {
    Left, Right, Top, Bottom;

    public static final List<Direction> VERTICAL = Arrays.asList(Top, Bottom);
}
