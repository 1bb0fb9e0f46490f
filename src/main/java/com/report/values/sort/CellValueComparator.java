/*
 * Orders GridCell objects by their cell values through VariableTool.compareTo, negating the result
 * when descending order is requested.
 */
package com.report.values.sort;

import com.garlevik.VariableTool;
import com.report.builder.GridCell;

import java.util.Comparator;

/**
 * 按照单元格值来排序.
 */

public class CellValueComparator implements Comparator {
    private boolean descending = false; // 降序

    /**
     * descending 为 true 时降序
     */
    public CellValueComparator(boolean descending) {
        this.descending = descending;

    }

    // 按单元格的值比较两个单元格大小
    public int compare(Object x, Object y) {
        GridCell cx = (GridCell) x;
        GridCell cy = (GridCell) y;
        Object valueX = null;
        Object valueY = null;

        // If getValue throws, values fetched before the failure are kept and the rest stay null,
        // and nulls are passed on to the comparison.
        try {
            valueX = cx.getValue(false);
            valueY = cy.getValue(false);

        } catch (Exception e) {
        }
        int ret = VariableTool.compareTo(valueX, valueY);
        // Example: an ascending result of -1 becomes 1, putting the larger value first.
        if (descending) {
            ret = -ret;
        }
        return ret;
    }
}
