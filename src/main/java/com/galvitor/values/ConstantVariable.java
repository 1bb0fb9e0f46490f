/*
 * Stores a named value that reports itself constant, turning any value whose text form equals
 * NULL, ignoring case, into a real null at construction.
 */
package com.galvitor.values;

import com.garlevik.Variable;
import com.calvevio.grid.evaluator.ParseException;

public class ConstantVariable implements Variable {
    private String varName;
    private Object varValue;

    public ConstantVariable(Object value) {
        varValue = value;
        // So "null" and "Null" are stored as null and isNULL returns true for them.
        if (value != null)
            if (String.valueOf(value).equalsIgnoreCase("NULL")) {
                varValue = null;
            }

    }

    public ConstantVariable(String name, Object value) {
        varName = name;
        varValue = value;
        if (value != null) {
            if (String.valueOf(value).equalsIgnoreCase("NULL")) {
                varValue = null;
            }
        }
    }

    public String getName() {
        return varName;
    }

    public void setName(String name) {
        varName = name;
    }

    /**
     * No NULL-text check here, so setValue("NULL") keeps the string.
     */
    public void setValue(Object value) {
        varValue = value;
    }

    /**
     * isShow is ignored; the stored value is returned either way.
     */
    public Object getValue(boolean isShow) {
        return varValue;
    }

    public boolean isConstant() {
        return true;
    }

    public void setIsConstant(boolean isConstant) {
    }

    public void parse(Object calc) throws ParseException {
    }

    /**
     * Returns false even when the value is null; use isNULL for that.
     */
    public boolean isEmpty() {
        return false;
    }

    public boolean isNULL() {

        if (varValue == null) {
            return true;
        }
        return false;
    }
}
