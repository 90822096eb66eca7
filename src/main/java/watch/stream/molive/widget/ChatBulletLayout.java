/*
 * Inflates one text view per message and stacks the views by top margin in lanes that cycle 0, 1,
 * 2. Each view slides across the full width in six seconds and removes itself when the slide ends.
 * reset stops every slide and empties the layout.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import watch.stream.molive.Model.MessageModel;
import watch.stream.molive.R;
import watch.stream.molive.implment.DefaultAnimationListener;

/**
 * Bullets: each message crosses the layout from right to left in one of three lanes and is
 * removed when it has crossed.
 */
public class ChatBulletLayout extends FrameLayout {
    private static final int LANES = 3;
    /**
     * The lane the next bullet takes; it goes back to 0 on reset.
     */
    private int nextLane = 0;

    public ChatBulletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMessage(MessageModel message) {
        final TextView bullet = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_bullet, this, false);
        // With no author the bullet shows the bare message; otherwise the author's full name and a
        // colon come first.
        String name = message.getAuthor() == null ? "" : message.getAuthor().getFull_name() + ": ";
        bullet.setText(name + message.getMessage());
        LayoutParams lp = (LayoutParams) bullet.getLayoutParams();
        // The margin is the lane number times the lane height. With three lanes, the fourth
        // message lands on lane 0 again.
        lp.topMargin = nextLane * getResources().getDimensionPixelSize(R.dimen.bullet_lane_height);
        nextLane = (nextLane + 1) % LANES;
        addView(bullet, lp);
        // Moves from one parent width to the right to one parent width to the left, so the bullet
        // enters past the right edge and leaves past the left.
        Animation cross = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, -1,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        cross.setDuration(6000);
        cross.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted, so it runs on a later turn of the message queue instead
                // of inside the animation callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(bullet);
                    }
                });
            }
        });
        bullet.startAnimation(cross);
    }

    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
        nextLane = 0;
    }
}
