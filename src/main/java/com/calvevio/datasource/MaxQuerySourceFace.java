/*
 * Query source that adds nothing to MaxCustomQuerySourceFace.
 */
package com.calvevio.datasource;

public interface MaxQuerySourceFace extends MaxCustomQuerySourceFace {
}
