/*
 * Holds a fixed value, optionally named, that always reports itself constant; it counts as NULL
 * exactly when the held value is null.
 */
package com.galvitor.values;

public class ConstantValueNode extends AbstractVariable {

    public ConstantValueNode(Object value) {
        baseValue = value;
    }

    public ConstantValueNode(String name, Object value) {
        baseName = name;
        baseValue = value;
    }

    public boolean isConstant() {
        return true;
    }


    public boolean isNULL() {

        if (baseValue == null) {
            return true;
        }
        return false;
    }
}
