package watch.stream.molive.abs;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with a sliding menu behind their content.
 */
public abstract class AbstractSlidingFragmentActivity extends SlidingFragmentActivity {
}
