/*
 * Query source with no members beyond MaxCustomQuerySourceFace.
 */
package com.calvevio.datasource;

public interface MaxVirQuerySourceFace extends MaxCustomQuerySourceFace {
}
