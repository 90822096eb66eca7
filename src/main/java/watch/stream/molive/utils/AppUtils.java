/*
 * Maps a level to one entry of the level_colors resource array.
 */
package watch.stream.molive.utils;

import android.content.Context;

import watch.stream.molive.R;

public class AppUtils {
    /**
     * The badge colour of a level: one colour for each ten levels, the last for level 30 and up.
     */
    public static int getColorFromLevel(Context context, int level) {
        int[] colors = context.getResources().getIntArray(R.array.level_colors);
        // Level 25 gives index 2; an index past the end clamps to the last entry, and a negative
        // level clamps to 0.
        return colors[Math.max(0, Math.min(level / 10, colors.length - 1))];
    }
}
