/*
 * Parameterised source that adds nothing to its parent type.
 */
package com.calvevio.datasource;

public interface MaxCustomQuerySourceFace extends MaxCustomParamsSourceFace {
}
