/*
 * Adds no members to Node; it only tags a kind of node.
 */
package com.calvevio.grid.evaluator;

public interface FunctionNodeFace extends Node {
}
