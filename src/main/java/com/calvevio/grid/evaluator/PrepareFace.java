package com.calvevio.grid.evaluator;

/** Marks functions that run while the sheet is prepared. */
public interface PrepareFace {
}
