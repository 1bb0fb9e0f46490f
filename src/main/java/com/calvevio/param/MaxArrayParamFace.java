/*
 * Subtype of MaxParamBaseFace that adds no members of its own.
 */
package com.calvevio.param;

public interface MaxArrayParamFace extends MaxParamBaseFace {
}
