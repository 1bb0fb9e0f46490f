/*
 * Subtype of MaxParamBaseFace with no members of its own.
 */
package com.calvevio.param;

public interface MaxDefParamFace extends MaxParamBaseFace {
}
