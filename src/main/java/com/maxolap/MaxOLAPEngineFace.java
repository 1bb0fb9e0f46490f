/*
 * A marker interface with no methods, so implementing it adds no obligations.
 */
package com.maxolap;

public interface MaxOLAPEngineFace {
}
