/*
 * Holds mutable statics; maxMessage copies AppConstants.max_ResMessage once at class load, so a
 * later reassignment there is not seen.
 */
package com.calvevio.util;

import com.torvemex.util.AppConstants;

public class MaxReportsConstantsl {
	public static String Max_CONFIG_HOME = "maxconfig/";

	public static String Max_REAL_WEB_PATH = null;

	public static MaxMessageResources maxMessage = AppConstants.max_ResMessage;
}
