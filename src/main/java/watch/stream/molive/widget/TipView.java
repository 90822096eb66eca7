/*
 * A plain View subclass whose only addition is the int type returned by getTipsViewType.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tip over the viewer screen. Its type tells which swipes it blocks: 1 the horizontal ones, 2
 * the vertical ones.
 */
public class TipView extends View {
    private int tipsViewType;

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTipsViewType() {
        return tipsViewType;
    }
}
