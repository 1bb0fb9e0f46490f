/*
 * Builds variables without a grid: numbers are parsed from their text, a name starting with ":"
 * becomes a parameter reference that must pass checkParam, and any other name, including null or
 * empty, becomes a constant holding the name itself.
 */
package com.galvitor.values;

import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.ParseException;
import com.galvitor.symbol.VariableFactory;

public class SimpleVariableFactory extends VariableFactory {
    public Variable createNumber(Object obj) throws ParseException {
        obj = VariableTool.parse((String) obj);
        return new ConstantVariable(obj);
    }

    public Variable createConstant(Object obj) throws ParseException {
        return new ConstantVariable(obj);
    }

    public Variable createConstant(String s, Object obj) throws ParseException {
        return new ConstantVariable(s, obj);
    }

    public Variable createVariable(String name) throws ParseException {
        // The length check keeps charAt(0) from failing on an empty name.
        if (null != name && name.length() > 0) {
            if (name.charAt(0) == ':') {
                String refname = name.substring(1);
                VariableReference varRef = new VariableReference(refname);
                if (false == varRef.checkParam()) {
                    throw new ParseException("无法识别的参数: " + refname);
                }
                return varRef;
            }
        }

        return new ConstantVariable(name);
    }
}
