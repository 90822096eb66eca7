/*
 * Each gift from the room goes to the inherited addGift with the ANIM_RIGHT direction. reset
 * clears mAuthorGifts, which it inherits from GiftPushLayout.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.util.AttributeSet;

import watch.stream.molive.Model.GiftMessageModel;

/**
 * The gift cards of a room: a GiftPushLayout that plays them one after another.
 */
public class GiftCountLayout extends GiftPushLayout {
    public GiftCountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAuthorGift(GiftMessageModel gift) {
        addGift(gift, GiftMessageModel.ANIM_RIGHT);
    }

    /**
     * Drops the gifts still waiting; the card on screen finishes its slide.
     */
    public void reset() {
        mAuthorGifts.clear();
    }
}
