/*
 * A parse node that carries a variable, returned by getVar.
 */
package com.calvevio.grid.evaluator;

import com.garlevik.Variable;

public interface VariableNodeFace extends Node {
	Variable getVar();
}
