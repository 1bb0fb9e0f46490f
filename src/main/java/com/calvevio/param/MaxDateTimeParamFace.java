/*
 * Subtype of MaxParamBaseFace; it declares nothing beyond the base.
 */
package com.calvevio.param;

public interface MaxDateTimeParamFace extends MaxParamBaseFace {
}
