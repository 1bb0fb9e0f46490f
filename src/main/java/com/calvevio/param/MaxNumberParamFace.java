/*
 * Subtype of MaxParamBaseFace that declares no further members.
 */
package com.calvevio.param;

public interface MaxNumberParamFace extends MaxParamBaseFace {
}
