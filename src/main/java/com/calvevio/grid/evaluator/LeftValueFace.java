/*
 * Declares no members; an implementing type gains only the tag.
 */
package com.calvevio.grid.evaluator;

public interface LeftValueFace {
}
