/*
 * Converts dp to pixels by screen density, rounding: 24 dp at density 1.5 gives (int)36.5 = 36.
 */
package com.renledor.util;

import android.content.Context;

public class DimensUtil {

	public static int dipTopx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
