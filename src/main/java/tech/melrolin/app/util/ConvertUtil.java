/*
 * Converts dp to whole pixels by the display density, rounding to the nearest; for example, 16 dp
 * at density 2.625 gives 42.
 */
package tech.melrolin.app.util;

import android.content.Context;
import android.util.TypedValue;

public class ConvertUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
