/*
 * Subtype of MaxParamBaseFace that declares no members of its own.
 */
package com.calvevio.param;

public interface MaxAnytypeParamFace extends MaxParamBaseFace {
}
