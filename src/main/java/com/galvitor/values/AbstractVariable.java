/*
 * Base for variables: keeps a value and a name in two fields, returns the stored value from
 * getValue whatever flag is passed, and renders that value through VariableTool.toString;
 * subclasses override the reads that must come from elsewhere.
 */
package com.galvitor.values;

import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.ParseException;

abstract public class AbstractVariable implements Variable {
    /**
     * 存储值
     */
    protected Object baseValue;

    protected String baseName;

    public void setValue(Object obj) {
        baseValue = obj;
    }

    public Object getValue(boolean b) {
        return baseValue;
    }

    public boolean isConstant() {
        return false;
    }

    /**
     * The flag is ignored, so isConstant stays false unless a subclass overrides it.
     */
    public void setIsConstant(boolean flag) {
    }

    public String getName() {
        return baseName;
    }

    public void setName(String s) {
        baseName = s;
    }

    public void parse(Object obj) throws ParseException {
    }

    public boolean isNULL() {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    public String toString() {
        return VariableTool.toString(baseValue);
    }
}
