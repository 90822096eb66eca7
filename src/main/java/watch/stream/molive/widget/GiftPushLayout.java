/*
 * Shows queued gift notices one at a time as a centered card that slides in, stays for a second
 * and slides out. addGift inflates the card on first use and enqueues the gift. When nothing is
 * playing, it starts showAnimation; canShow is the idle flag the two share. showAnimation takes
 * one gift, fills in the sender name and gift image, and chains the in-animation, a 1000 ms
 * Handler delay and the out-animation. The end of the out-animation starts the next gift or marks
 * the view idle again.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.ConcurrentLinkedQueue;

import watch.stream.molive.Model.GiftMessageModel;
import watch.stream.molive.R;
import watch.stream.molive.implment.DefaultAnimationListener;

/**
 * *********************************************************
 *
 * @ 功能描述：礼物金钱推送效果
 **********************************************************
 */
public class GiftPushLayout extends RelativeLayout {

    private TextView tvSenderName;
    private ImageDraweeView ivGift;
    /**
     * Card inflated by getView; it stays null until the first addGift.
     */
    private View mView;

    public GiftPushLayout(Context context) {
        super(context);
    }
    /**
     * Must run before setSenderName or setGiftImage, which use the views it looks up. The card is
     * inflated without attaching, then added with WRAP_CONTENT params centered in this layout.
     */
    public void getView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_gift_push, this, false);
        tvSenderName = (TextView) mView.findViewById(R.id.tv_sender_name);
        ivGift = (ImageDraweeView) mView.findViewById(R.id.iv_gift);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        mView.setLayoutParams(layoutParams);
        this.addView(mView);
    }

    public void setSenderName(String nameFan) {
        tvSenderName.setText(nameFan);

    }

    public void setGiftImage(String url) {
        ivGift.setImageUrl(url);

    }

    /**
     * Pending gifts, in a concurrent queue so add and poll need no lock.
     */
    protected ConcurrentLinkedQueue<GiftMessageModel> mAuthorGifts = new ConcurrentLinkedQueue<GiftMessageModel>();

    public GiftPushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftPushLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示礼物推送信息.
     * 需要控制展示时间
     */
    public void addGift(final GiftMessageModel authorGift, int animID) {
        try {
            if (mView == null) {
                getView();
            }
            // The gift is queued even while another one is showing. canShow is cleared before
            // showAnimation starts, so an addGift during a running sequence only enqueues.
            mAuthorGifts.add(authorGift);
            animType = animID;
            if (canShow) {
                canShow = false;
                showAnimation();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True while no gift is on screen. Only the end of the out-animation, with an empty queue,
     * sets it back to true.
     */
    private boolean canShow = true;
    /**
     * The animation type of the latest addGift, which getAnimID turns into the slide direction.
     */
    private int animType;
    /**
     * Bound to the looper of the thread that constructs the view, so the delayed hide runs on that
     * thread.
     */
    private Handler handler = new Handler();

    private void showAnimation() {
        try {
            GiftMessageModel authorGift = mAuthorGifts.poll();
            if (authorGift == null) {
                return;
            }

            // Captured now so the out-animation uses the same direction as the in-animation, even
            // if a later addGift changes animType meanwhile.
            final int type = animType;
            setSenderName(authorGift.getNameFan());
            setGiftImage(authorGift.getImgGift());

            final Animation inAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
                    getAnimID(type, true));
            mView.startAnimation(inAnim);
            mView.setVisibility(VISIBLE);
            inAnim.setAnimationListener(new DefaultAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The card stays fully in for 1000 ms after the in-animation ends.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Animation outAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
                                    getAnimID(type, false));
                            mView.startAnimation(outAnim);
                            outAnim.setAnimationListener(new DefaultAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Checking the queue here chains gifts back to back; any gift
                                    // added during the sequence is shown next.
                                    if (!mAuthorGifts.isEmpty()) {
                                        showAnimation();
                                    } else {
                                        canShow = true;
                                    }
                                }
                            });
                        }
                    }, 1000);
                }
            });


        } catch (Exception e) {
            Log.e("showAnimation: ", e.getMessage());
        }
    }

    /**
     * ANIM_RIGHT and the default 0 select the right-side pair and every other value selects the
     * left-side pair. in chooses the entering or the leaving resource.
     */
    private int getAnimID(int animType, boolean in) {
        if (animType == GiftMessageModel.ANIM_RIGHT || animType == 0) {
            return in ? R.anim.gift_push_right_in : R.anim.gift_push_right_out;
        }
        return in ? R.anim.gift_push_left_in : R.anim.gift_push_left_out;
    }
}
