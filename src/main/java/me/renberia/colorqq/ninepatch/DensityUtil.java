package me.renberia.colorqq.ninepatch;

import android.content.Context;

public class DensityUtil {

    /** dp to whole pixels on the context's screen. */
    public static int dp(Context context, float dp) {
        // Adding 0.5 rounds to nearest. For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28
        // pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
