package com.pribebex.engine;

/**
 * Holder for the field-mode constants of the cube engine, beside its other constant holders. No
 * code reads a field mode, so it holds none.
 */
public class FieldMode {
}
