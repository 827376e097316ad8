/*
 * Stand-in for the CardStackView library, which no registry here serves; written from the app's calls.
 * Events of the card stack, all on the main thread.
 */
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    /** The top card follows the finger; ratio is how far it is towards the swipe threshold (0..1). */
    void onCardDragging(Direction direction, float ratio);

    /** A card has left the stack; posted after onCardDisappeared of that card. */
    void onCardSwiped(Direction direction);

    void onCardRewound();

    /** A drag ended short of the threshold and the card went back. */
    void onCardCanceled();

    void onCardAppeared(View view, int position);

    /** The top card at this adapter position starts to leave the stack. */
    void onCardDisappeared(View view, int position);
}
