/*
 * After FrameLayout has handled a size change, passes the new and old sizes to the view's context
 * when that context implements OnResizeListener; any other context gets nothing.
 */
package watch.stream.molive.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its screen, when the screen implements OnResizeListener, that its
 * size changed.
 */
public class ResizeLayout extends FrameLayout {

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cast runs only after the instanceof check, so a context without the interface never
        // throws here.
        if (getContext() instanceof OnResizeListener) {
            ((OnResizeListener) getContext()).onResize(w, h, oldw, oldh);
        }
    }
}
