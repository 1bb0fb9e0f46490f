/*
 * Models one report grid cell: it evaluates the cell's formula, links the cell to the head cells
 * it depends on along its row and column, and copies a block of cells when a formula returns a
 * list. The expected order is prepareCalculate, which links heads, parses formulas and marks
 * formula cells as not yet computed, then build, which evaluates, formats, runs the validation and
 * script properties and, in the extendable access modes, expands. Reads through getValue call
 * resolveValue first, so reading a cell whose value or heads are not yet computed throws
 * CellNotReadyException. The leftHead/topHead links and each head's subCells list form a
 * dependency tree that the expansion and span-growth code walk. All copies made for one list
 * result share one extendCells array. Properties are stored in a map under short codes, and
 * setProperty also copies several of these codes into fields.
 */
package com.report.builder;

import com.garlevik.ObjectConst;
import com.garlevik.ShortMap;
import com.garlevik.VariableTool;
import com.calvevio.grid.MSCell;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.util.CellPoint;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;
import com.report.exception.UnresolvedValueException;
import com.report.exception.CellNotReadyException;
import com.report.exception.CircularReferenceException;
import com.galvitor.symbol.ExpressionParser;
import com.galvitor.values.AbstractVariable;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.GridVariableFactory;
import com.galvitor.values.RowGroup;
import com.galvitor.values.SimpleVariableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid cell that also acts as an expression variable. Copies made by clone share the source
 * cell, the Interpreter, the parsed expressions and the extendCells array with the cell they were
 * copied from.
 */
public class GridCell
  extends AbstractVariable implements Cloneable {
    /**
     * Owning grid; every lookup, row or column insertion and calculation queue call goes through
     * it. The no-argument constructor leaves it null.
     */
    private SheetModel grid;
    /**
     * Set to this in the constructor and never reassigned by clone, so every copy, and every copy
     * of a copy, points back to the cell first built from the design.
     */
    private GridCell source;
    /**
     * row, col, rowSpan and colSpan are normally written through setProperty under codes 6, 5, 9
     * and 8, so the field and the property map stay in step.
     */
    public int row;
    private int col;
    /**
     * Position captured by prepareExpression and prepareCalculate; clone sets both to -1 so
     * getDesignName falls back to the copy's current position.
     */
    private int lastRow;
    private int lastCol;
    private int rowSpan = 1;
    private int colSpan = 1;
    /**
     * Nearest head along the row and along the column; the root cell (0,0) stands in when no real
     * head is found.
     */
    private GridCell leftHead;
    private GridCell topHead;
    /**
     * ObjectConst.NULL_VALUE here means a formula result is still pending; resolveValue turns it
     * into null for non-formula cells.
     */
    private Object value;
    /**
     * Formatted text for display, produced by formatValue; getValue(true) returns it unless
     * showValue overrides it.
     */
    private Object outValue = null;
    /**
     * Display override set from outside; clone and reset clear it.
     */
    private Object showValue = null;
    /**
     * Parsed main formula, display formula and validation or script expression; each is bound to
     * currCells and currentCell when created.
     */
    private ExpressionParser expression;
    private ExpressionParser displayExpression;
    private ExpressionParser validationExpression;
    private String formula = null;
    private String displayFormula = null;
    /**
     * Cells that named this cell as a left or top head, in link order; both head walks and the
     * min/max row and column searches recurse through it.
     */
    private ArrayList subCells;
    /**
     * Set only through setProperty code 3; an Integer that is compared to MaxCellConstant modes
     * with equals.
     */
    private Integer accessMode = MaxCellConstant.CELL_ACCESS_NORMAL;
    private RowGroup rowGroup = null;
    private DataSetRow dataRow = null;
    /**
     * One array shared by all copies from a single expansion: index 0 is the original and index i
     * is the i-th copy, which getIndex searches.
     */
    private GridCell[] extendCells;
    private boolean isSource = false;
    /**
     * Counts reads that found this formula cell unbuilt; reset by prepareCalculate and by clone.
     */
    private int evalDepth;
    /**
     * Created lazily by setProperty and cloneProperties; getProperty returns null while it is
     * still absent.
     */
    private ShortMap properties = null;
    /**
     * Set by initDataSources when a top head's group had to be crossed with one already current
     * and the mode is COLS or ROWS; it turns on the crossed paths in both expansion methods.
     */
    private boolean crossed = false;
    /**
     * One BeanShell interpreter per original cell, reused for every script run and shared by its
     * copies.
     */
    private Interpreter interpreter = new Interpreter();

    /**
     * Drops both head links and starts an empty dependents list; the constructor calls it after
     * the position properties are set.
     */
    private void initLinks() {
        this.leftHead = null;
        this.topHead = null;
        this.subCells = new ArrayList(10);
    }

    /**
     * Leaves grid, properties and subCells null; only fields assigned later make such an instance
     * usable.
     */
    public GridCell() {
    }

    /**
     * Rejects a null grid or a negative row or column with RuntimeException. It writes position
     * and span through setIntProperty so the fields are filled from the same values kept in the
     * map.
     */
    public GridCell(SheetModel cells, int row, int col) {
        // Starts in the not-yet-computed state, so a read before prepareCalculate and build goes
        // down the pending path in resolveValue.
        this.value = ObjectConst.NULL_VALUE;
        if (cells == null) {
            throw new RuntimeException();
        }
        if ((row < 0) || (col < 0)) {
            throw new RuntimeException();
        }
        this.grid = cells;
        setIntProperty((short) 6, row);
        setIntProperty((short) 5, col);
        setIntProperty((short) 9, 1);
        setIntProperty((short) 8, 1);
        setIntProperty((short) 4, 0);

        this.source = this;
        this.evalDepth = 0;

        initLinks();
    }

    /**
     * Clears the computed, display and override values; unlike the constructor it sets value to
     * plain null, not the pending marker.
     */
    public void reset() {
        this.value = null;
        this.outValue = null;
        this.showValue = null;
        setIntProperty((short) 4, 0);
    }

    /**
     * Makes a shallow copy for expansion. Evaluation state and per-instance links are cleared,
     * while the source, heads, expressions, interpreter and extendCells references are kept.
     */
    public Object clone() {
        try {
            GridCell that = (GridCell) super.clone();
            // A copy starts with no dependents; setLeftHead and setTopHead create the list lazily
            // once other copies link to it.
            that.subCells = null;
            that.evalDepth = 0;

            that.isSource = false;

            that.dataRow = null;

            that.showValue = null;
            // Nulling the map before cloneProperties gives the copy its own map instead of sharing
            // this one; cloneProperties then re-applies every field that setProperty derives from
            // a code.
            that.properties = null;
            // A cell in NONE mode is copied back into the pending state, so each copy must compute
            // its own result; copies in other modes keep the copied value.
            if (this.accessMode == MaxCellConstant.CELL_ACCESS_NONE) {
                that.value = ObjectConst.NULL_VALUE;
            }
            that.cloneProperties(this.properties);
            that.lastCol = -1;
            that.lastRow = -1;
            return that;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public boolean isSource() {
        return this.isSource;
    }

    public void setIsSource(boolean isSource) {
        this.isSource = isSource;
    }

    /**
     * Records the head and appends this cell to the head's subCells. Each call appends again, and
     * passing null clears the link without removing this cell from the old head's list.
     */
    public void setLeftHead(Object source) {
        this.leftHead = ((GridCell) source);
        if (source != null) {
            // Copies made by clone have null subCells, so the list is created on first use.
            if (this.leftHead.subCells == null) {
                this.leftHead.subCells = new ArrayList(10);
            }
            this.leftHead.subCells.add(this);
        }
    }

    public void setTopHead(Object source) {
        this.topHead = ((GridCell) source);
        if (source != null) {
            if (this.topHead.subCells == null) {
                this.topHead.subCells = new ArrayList(10);
            }
            this.topHead.subCells.add(this);
        }
    }

    public Object getLeftHead() {
        return this.leftHead;
    }

    public Object getTopHead() {
        return this.topHead;
    }

    /**
     * True when the given cell's rows lie inside this cell's span; the end is exclusive. Example:
     * this at row 2 with span 3 covers rows 2 to 4, and a cell at row 3 with span 2 ends at 5,
     * which is not past 5, so it is covered.
     */
    private boolean coversRow(GridCell source) {
        if ((this.row <= source.row) && (source.row + source.rowSpan <= this.row + this.rowSpan)) {
            return true;
        }
        return false;
    }

    /**
     * Same test on columns, but it also requires both cells to be in the same band, which
     * coversRow does not check.
     */
    private boolean coversCol(GridCell source) {
        if ((sameBand(source)) && (this.col <= source.col) && (source.col + source.colSpan <= this.col + this.colSpan)) {
            return true;
        }
        return false;
    }

    /**
     * Walks the given cell's left-head chain, starting with the cell itself; true if this cell
     * appears on it, that is, if the given cell depends on this one along the row.
     */
    public boolean isLeftHead(GridCell source) {
        GridCell current = source;
        while (current != null) {
            if (this == current) return true;
            current = current.leftHead;
        }
        return false;
    }

    public boolean isTopHead(GridCell source) {
        GridCell current = source;
        while (current != null) {
            if (this == current) return true;
            current = current.topHead;
        }
        return false;
    }

    /**
     * True when property 46, which runScript executes, or property 50, which applyCheck evaluates,
     * holds non-blank text; prepareCalculate uses it to decide whether to create
     * validationExpression.
     */
    private boolean hasAnyFormula() {
        String originalFormula = (String) getProperty((short) 46);
        String validationFormula = (String) getProperty((short) 50);
        if (originalFormula != null) {
            originalFormula = originalFormula.trim();
        }
        if (validationFormula != null) {
            validationFormula = validationFormula.trim();
        }
        boolean haveOriginalFormula = (originalFormula != null) && (originalFormula.length() > 0);
        boolean haveValidationFormula = (validationFormula != null) && (validationFormula.length() > 0);
        if (haveOriginalFormula || haveValidationFormula) {
            return true;
        }
        return false;
    }

    /**
     * Trims the stored formula in place as a side effect. Only text starting with "=" counts as a
     * formula; anything else is treated as a literal.
     */
    private boolean isFormula() {
        if ((this.formula == null) || (this.formula.length() <= 0)) {
            return false;
        }
        this.formula = this.formula.trim();
        return this.formula.startsWith("=");
    }

    private boolean isDisplayFormula() {
        if ((this.displayFormula == null) || (this.displayFormula.length() <= 0)) {
            return false;
        }
        this.displayFormula = this.displayFormula.trim();
        return this.displayFormula.startsWith("=");
    }

    /**
     * Chooses the left head. A cell named in property 24 wins; otherwise the row is scanned
     * leftward, and the root (0,0) is the fallback.
     */
    private GridCell findLeftHeadCell() {
        String source = (String) getProperty((short) 24);
        GridCell result = this.grid.getCell(source);
        if (result != null) {
            return result;
        }
        int i = this.col - 1;
        // The scan stops at column 1, so column 0, which holds the band cells read by sameBand, is
        // never picked.
        while (i >= 1) {
            result = this.grid.getCell(this.row, i);
            if (result == null) {
                i--;
            } else {
                // The first non-empty cell to the left qualifies only if it spans all of this
                // cell's rows and is in VERTICAL mode.
                if ((result.coversRow(this)) && (MaxCellConstant.CELL_ACCESS_VERTICAL.equals(result.accessMode))) {
                    // isLeftHead(result) is true when the candidate already depends on this cell;
                    // rejecting it stops a cycle in the head chain.
                    if (!isLeftHead(result)) {
                        return result;
                    }
                } else {
                    // A non-qualifying cell passes on its own left head, so this cell joins the
                    // same head as its neighbour.
                    GridCell parent = (GridCell) result.getLeftHead();
                    if ((parent != null) && (!isLeftHead(parent))) {
                        return parent;
                    }
                }
                i--;
            }
        }
        // Reached when no candidate was accepted; the root cell marks "no real head", and
        // prepareCalculate compares against it to infer the access mode.
        return this.grid.getCell(0, 0);
    }

    /**
     * Mirror of findLeftHeadCell for the column, with property 25 as the named head and the scan
     * going upward.
     */
    private GridCell findTopHeadCell() {
        String source = (String) getProperty((short) 25);
        GridCell result = this.grid.getCell(source);
        if (result != null) {
            return result;
        }
        int i = this.row - 1;
        while (i >= 1) {
            result = this.grid.getCell(i, this.col);
            if (result == null) {
                i--;
            } else {
                // Unlike the left scan, cells in a different band are skipped entirely, both as
                // candidates and as sources of an inherited head.
                if ((sameBand(result)) && (result.coversCol(this)) && (MaxCellConstant.CELL_ACCESS_HORIZONTAL.equals(result.accessMode))) {
                    if (!isTopHead(result)) {
                        return result;
                    }
                } else if (sameBand(result)) {
                    GridCell parent = (GridCell) result.getTopHead();
                    if ((parent != null) && (!isTopHead(parent))) {
                        return parent;
                    }
                }
                i--;
            }
        }
        return this.grid.getCell(0, 0);
    }

    /**
     * Parses the main formula with a SimpleVariableFactory under the prepareCells and prepareCell
     * bindings, and evaluates it once when boolean property 30014 is set. Every exception is
     * swallowed, and the parser is discarded at the end, so this pass keeps no expression for
     * prepareCalculate.
     */
    public void prepareExpression() {
        this.lastRow = this.row;
        this.lastCol = this.col;
        try {
            if (isFormula()) {
                try {
                    this.expression = new ExpressionParser(new SimpleVariableFactory(), this.grid.getVarTable());
                    this.expression.addVariable("prepareCells", this.grid);
                    this.expression.addVariable("prepareCell", this);
                    this.expression.parseExpression(this.formula);
                    if (this.expression.hasError()) {
                        throw new RuntimeException(this.expression.getErrorInfo());
                    }
                    if (getBoolProperty((short) 30014)) {
                        this.expression.getValue();
                    }
                } finally {
                    // The two bindings are removed in finally, whether parsing succeeded or threw.
                    this.expression.getVariableTable().removeObject("prepareCells");
                    this.expression.getVariableTable().removeObject("prepareCell");
                }
            }
        } catch (Exception e) {
            // errors during preparation are ignored
        }
        this.expression = null;
    }

    /**
     * Links the heads before the access mode is inferred, because the inference compares both
     * heads with the root cell (0,0). It then parses the formula under currCells and currentCell
     * and sets value to the NULL_VALUE marker, so reads throw CellNotReadyException until build
     * runs. Literal text becomes the value directly. Any failure, such as a formula with a syntax
     * error or an unknown function, is printed and its message becomes the cell's text, so the
     * other cells still compute.
     */
    public void prepareCalculate() {
        this.lastRow = this.row;
        this.lastCol = this.col;
        try {
            // The heads must be linked before the mode inference below, because it compares them
            // with the root.
            setLeftHead(findLeftHeadCell());
            setTopHead(findTopHeadCell());

            this.evalDepth = 0;
            if (isFormula()) {
                if (this.expression == null) {
                    this.expression = new ExpressionParser(new GridVariableFactory(), this.grid.getVarTable());
                    this.expression.addVariable("currCells", this.grid);
                    this.expression.addVariable("currentCell", this);
                }
                // Only a NORMAL cell whose parsed formula reports canExtend gets a mode. Root as
                // left head with a real top head gives HORIZONTAL, two real heads give NONE, and
                // every other case, including both heads being the root, gives VERTICAL.
                if (MaxCellConstant.CELL_ACCESS_NORMAL.equals(this.accessMode)) {
                    this.expression.parseExpression(this.formula);
                    if (this.expression.hasError()) {
                        throw new RuntimeException(this.expression.getErrorInfo());
                    }
                    GridCell root = this.grid.getCell(0, 0);
                    if (this.expression.canExtend()) {
                        if ((this.leftHead == root) && (this.topHead != root)) {
                            setProperty((short) 3, MaxCellConstant.CELL_ACCESS_HORIZONTAL);
                        } else if ((this.leftHead != root) && (this.topHead != root)) {
                            setProperty((short) 3, MaxCellConstant.CELL_ACCESS_NONE);
                        } else {
                            setProperty((short) 3, MaxCellConstant.CELL_ACCESS_VERTICAL);
                        }
                    }
                } else {
                    this.expression.parseExpression(this.formula);
                    if (this.expression.hasError()) {
                        throw new RuntimeException(this.expression.getErrorInfo());
                    }
                }
                this.value = ObjectConst.NULL_VALUE;
            } else {
                // A literal keeps its converted text as the value at once, so build for such a
                // cell only formats it.
                this.value = VariableTool.getValue(this.formula);
            }
            if (isDisplayFormula()) {
                if (this.displayExpression == null) {
                    this.displayExpression = new ExpressionParser(new GridVariableFactory(), this.grid.getVarTable());
                    this.displayExpression.addVariable("currCells", this.grid);
                    this.displayExpression.addVariable("currentCell", this);
                }
                this.displayExpression.parseExpression(this.displayFormula);
                if (this.displayExpression.hasError()) {
                    throw new RuntimeException(this.displayExpression.getErrorInfo());
                }
            } else if ((this.displayFormula != null) && (this.displayFormula.length() > 0)) {
                this.outValue = VariableTool.getValue(this.displayFormula);
            } else {
                this.outValue = this.value;
            }

            // The validation expression is created once and reused; applyCheck re-parses each rule
            // into it and runScript exposes it to scripts.
            if ((hasAnyFormula()) && (this.validationExpression == null)) {
                this.validationExpression = new ExpressionParser(new GridVariableFactory(), this.grid.getVarTable());
                this.validationExpression.addVariable("currCells", this.grid);
                this.validationExpression.addVariable("currentCell", this);
            }
        } catch (Throwable e) {
            // The error message, or "null" when there is none, replaces the formula as well as the
            // value, so later isFormula calls see plain text and build treats the cell as a
            // literal.
            e.printStackTrace();
            this.formula = String.valueOf(e.getMessage());
            this.value = this.formula;
        }
    }

    /**
     * Name of the cell's current position, which changes once expansion places it on a new row or
     * column.
     */
    public String getName() {
        return CellPoint.toExcelName(this.row, this.col);
    }

    /**
     * Name of the position the cell had when it was prepared; a copy, whose lastRow and lastCol
     * are -1, reports its own current position instead.
     */
    public String getDesignName() {
        int rw = this.lastRow;
        int cl = this.lastCol;
        if ((rw == -1) || (cl == -1)) {
            rw = this.row;
            cl = this.col;
        }
        return CellPoint.toExcelName(rw, cl);
    }

    /**
     * Makes sure this cell and every cell up both head chains are computed, recursing first into
     * leftHead and then into topHead, and throws at the first pending formula cell.
     */
    private void resolveValue() {
        if (this.value == ObjectConst.NULL_VALUE) {
            if (isFormula()) {
                // With boolean property 30011 set, a pending formula cell raises
                // UnresolvedValueException instead of the retry path.
                boolean evalSource = getBoolProperty((short) 30011);
                if (evalSource) {
                    throw new UnresolvedValueException();
                }
                // Each not-ready read increments the counter before throwing. Starting from 0, the
                // first 10001 reads throw CellNotReadyException, and the next read finds 10001
                // above 10000 and throws CircularReferenceException.
                if (this.evalDepth > 10000) {
                    throw new CircularReferenceException(this);
                }
                this.evalDepth += 1;
                // the cell has to be calculated first
                throw new CellNotReadyException(this);
            }
            // A pending non-formula cell has nothing to compute, so the marker simply becomes
            // null.
            this.value = null;
        }
        if (this.leftHead != null) {
            this.leftHead.resolveValue();
        }
        if (this.topHead != null) {
            this.topHead.resolveValue();
        }
    }

    /**
     * Makes this cell's data rows and groups current in their data sets before evaluation or
     * formatting, between grid.initDataSource(1) and grid.initDataSource(2).
     */
    private void initDataSources() {
        this.grid.initDataSource(1);
        RowGroup current;
        if (this.rowGroup != null) {
            this.rowGroup.getDataSet().setCurrentGroup(this.rowGroup);
        }
        if (this.dataRow != null) {
            this.dataRow.getDataSet().setCurrentRow(this.dataRow);
        }
        // Left heads are applied only where their data set has no current group or row yet, so a
        // closer cell's setting is not overwritten by a more distant one.
        GridCell parent = this.leftHead;
        while (parent != null) {
            if ((parent.rowGroup != null) && (parent.rowGroup.getDataSet().getCurrentGroup() == null)) {
                parent.rowGroup.getDataSet().setCurrentGroup(parent.rowGroup);
            }
            if ((parent.dataRow != null) && (parent.dataRow.getDataSet().getCurrentRow() == null)) {
                parent.dataRow.getDataSet().setCurrentRow(parent.dataRow);
            }
            parent = parent.leftHead;
        }
        parent = this.topHead;
        while (parent != null) {
            // On the top-head chain a group already current, usually from a left head, is crossed
            // with the head's group, so a cell under both a row head and a column head sees their
            // intersection.
            if (parent.rowGroup != null) {
                current = parent.rowGroup.getDataSet().getCurrentGroup();
                if (current != null) {
                    current = current.cross(parent.rowGroup);
                    if ((MaxCellConstant.CELL_ACCESS_COLS.equals(this.accessMode)) || (MaxCellConstant.CELL_ACCESS_ROWS.equals(this.accessMode))) {
                        this.crossed = true;
                    }
                } else {
                    current = parent.rowGroup;
                }
                current.getDataSet().setCurrentGroup(current);
            }
            if ((parent.dataRow != null) && (parent.dataRow.getDataSet().getCurrentRow() == null)) {
                parent.dataRow.getDataSet().setCurrentRow(parent.dataRow);
            }
            parent = parent.topHead;
        }
        this.grid.initDataSource(2);
    }

    public List getSubCells() {
        return this.subCells;
    }

    public GridCell getSource() {
        return this.source;
    }

    /**
     * Grows the spans by the given deltas and writes them back through the property codes. Cells
     * in row 0 or column 0 are never resized. A span that would drop below 1 throws.
     */
    public void expandSize(int rows, int cols) {
        if ((this.row == 0) || (this.col == 0)) return;

        this.rowSpan += rows;
        this.colSpan += cols;
        if (this.rowSpan < 1) {
            throw new RuntimeException();
        }
        if (this.colSpan < 1) {
            throw new RuntimeException();
        }
        setIntProperty((short) 9, this.rowSpan);
        setIntProperty((short) 8, this.colSpan);
    }

    /**
     * After a vertical expansion, walks up the left-head chain and lengthens, by the same number
     * of rows, every head and every sibling subtree that spans this cell's rows.
     */
    private void propagateRowExpand(int rows) {
        if (rows < 0) {
            throw new RuntimeException();
        }
        GridCell top = this.leftHead;
        GridCell bottom = this;
        while (top != null) {
            // The branch just climbed from is skipped, because it was already handled; NONE-mode
            // siblings, and all siblings when this cell is crossed, keep their span.
            for (int i = 0; i < top.subCells.size(); i++) {
                GridCell subCell = (GridCell) top.subCells.get(i);
                if ((subCell != bottom) &&
                        (subCell.coversRow(this)) && (!MaxCellConstant.CELL_ACCESS_NONE.equals(subCell.accessMode)) && (!this.crossed)) {
                    subCell.expandSize(rows, 0);
                }
            }
            // The head itself grows unless it is in NONE mode. Example: a head at row 2 with span
            // 1 over this cell at row 2, grown by 2 rows, ends with span 3 and so covers the
            // copies.
            if ((top.coversRow(this)) && (!MaxCellConstant.CELL_ACCESS_NONE.equals(top.accessMode))) {
                top.expandSize(rows, 0);
            }
            bottom = top;
            top = top.leftHead;
        }
    }

    /**
     * Compares the band values stored in property 18 on each row's column-0 cell, with a missing
     * band cell counting as BAND_NORMAL.
     */
    private boolean sameBand(GridCell cell) {
        GridCell thisBand = this.grid.getCell(this.row, 0);
        GridCell anotherBand = this.grid.getCell(cell.row, 0);
        Object thisValue = MaxCellConstant.BAND_NORMAL;
        if (thisBand != null) {
            thisValue = thisBand.getProperty((short) 18);
        }
        Object anotherValue = MaxCellConstant.BAND_NORMAL;
        if (anotherBand != null) {
            anotherValue = anotherBand.getProperty((short) 18);
        }
        // A special band, neither normal nor header, matches only the same band value.
        if ((!MaxCellConstant.BAND_NORMAL.equals(thisValue)) &&
                (!MaxCellConstant.BAND_HEADER.equals(thisValue))) {
            return anotherValue.equals(thisValue);
        }
        // Normal and header rows match each other, but never a special band.
        if ((!MaxCellConstant.BAND_NORMAL.equals(anotherValue)) &&
                (!MaxCellConstant.BAND_HEADER.equals(anotherValue))) {
            return false;
        }
        return true;
    }

    /**
     * Column counterpart of propagateRowExpand. Siblings also need the same band, and the head
     * grows whenever it spans the columns, whatever its mode.
     */
    private void propagateColExpand(int cols) {
        if (cols < 0) {
            throw new RuntimeException();
        }
        GridCell left = this.topHead;
        GridCell right = this;
        while (left != null) {
            for (int i = 0; i < left.subCells.size(); i++) {
                GridCell subCell = (GridCell) left.subCells.get(i);
                if ((subCell != right) &&
                        (subCell.coversCol(this)) && (sameBand(subCell)) && (!this.crossed)) {
                    subCell.expandSize(0, cols);
                }
            }
            if (left.coversCol(this)) {
                left.expandSize(0, cols);
            }
            right = left;
            left = left.topHead;
        }
    }

    /**
     * Smallest row in this cell's dependent subtree, found by recursing through subCells.
     */
    private int findMinRow() {
        int min = this.row;
        if (this.subCells != null) {
            for (int i = 0; i < this.subCells.size(); i++) {
                GridCell subCell = (GridCell) this.subCells.get(i);
                int srow = subCell.findMinRow();
                if (srow < min) {
                    min = srow;
                }
            }
        }
        return min;
    }

    /**
     * Exclusive bottom edge of the subtree. Example: this at row 3 with span 1 and a dependent at
     * row 3 with span 2 gives 5, so expandVertically copies a block 2 rows high.
     */
    private int findMaxRow() {
        int max = this.row + this.rowSpan;
        if (this.subCells != null) {
            for (int i = 0; i < this.subCells.size(); i++) {
                GridCell subCell = (GridCell) this.subCells.get(i);
                int srow = subCell.findMaxRow();
                if (srow > max) {
                    max = srow;
                }
            }
        }
        return max;
    }

    private int findMinCol() {
        int min = this.col;
        if (this.subCells != null) {
            for (int i = 0; i < this.subCells.size(); i++) {
                GridCell subCell = (GridCell) this.subCells.get(i);
                int scol = subCell.findMinCol();
                if (scol < min) {
                    min = scol;
                }
            }
        }
        return min;
    }

    private int findMaxCol() {
        int max = this.col + this.colSpan;
        if (this.subCells != null) {
            for (int i = 0; i < this.subCells.size(); i++) {
                GridCell subCell = (GridCell) this.subCells.get(i);
                int scol = subCell.findMaxCol();
                if (scol > max) {
                    max = scol;
                }
            }
        }
        return max;
    }

    /**
     * VERTICAL and ROWS copy downward; every other mode, including NONE, goes to the horizontal
     * path.
     */
    private void expandByMode(int amount) {
        if ((MaxCellConstant.CELL_ACCESS_VERTICAL.equals(this.accessMode)) ||
                (MaxCellConstant.CELL_ACCESS_ROWS.equals(this.accessMode))) {
            expandVertically(amount);
        } else {
            expandHorizontally(amount);
        }
    }

    /**
     * Copies this cell's dependent row block amount - 1 times below itself and relinks the copies.
     * Example: a cell at row 3 with no dependents and amount 3 gives block rows 3 to 4 (rowCount
     * 1); 2 rows are inserted at row 4, and the copies at rows 4 and 5 become extendCells[1] and
     * [2].
     */
    private void expandVertically(int amount) {
        boolean crossedResize = false;
        int addCount = 0;
        int startRow = 0;
        int maxSize = 0;
        // In the crossed case, siblings under the same left head may already have added rows; the
        // largest sibling expansion, maxSize, is reused and only the shortfall is added. Example:
        // a sibling expanded to 4 and this needs 6, so addCount is 3 and 2 extra blocks are
        // inserted after the 3 already present.
        if ((this.crossed) && (this.leftHead != null)) {
            for (int i = 0; i < this.leftHead.subCells.size(); i++) {
                GridCell subCell = (GridCell) this.leftHead.subCells.get(i);
                if ((subCell != null) && (subCell.extendCells != null)) {
                    crossedResize = true;
                    if (subCell.extendCells.length > maxSize) {
                        maxSize = subCell.extendCells.length;
                    }
                }
            }
            addCount = amount - maxSize + 1;
            startRow = maxSize - 1;
        }
        // These bounds are taken before any insertion, so rowCount is the height of the original
        // block that each copy repeats.
        int minRow = findMinRow();
        int maxRow = findMaxRow();
        int rowCount = maxRow - minRow;
        if (this.extendCells == null) {
            this.extendCells = new GridCell[amount];
        }
        this.extendCells[0] = this;

        // When no crossed sibling has expanded, every copy needs new rows, inserted straight after
        // the block.
        if (!crossedResize) {
            addCount = amount;
            startRow = maxRow;
        } else {
            startRow = maxRow + startRow;
        }
        if ((!crossedResize) || (addCount > 1)) {
            if (addCount > 1) {
                this.grid.insertRow(startRow, rowCount * (addCount - 1));
            }
            // Band cells in column 0 are copied to the matching row of each new block unless that
            // row already has one.
            for (int y = minRow; y < maxRow; y++) {
                GridCell subCell = this.grid.getCell(y, 0);
                if (subCell != null) {
                    for (int i = 1; i < amount; i++) {
                        if (this.grid.getCell(y + rowCount * i, 0) == null) {
                            this.grid.setCell(y + rowCount * i, 0, (GridCell) subCell.clone());
                        }
                    }
                }
            }
        }
        if ((!crossedResize) || (addCount > 1)) {
            if (addCount > 1) {
                // Heads and siblings spanning this cell grow by the number of inserted rows, so
                // the inserted rows stay inside their spans.
                propagateRowExpand(rowCount * (addCount - 1));
            }
        }
        // Cells that depend on this one along the row, or that are in NONE mode, are copied into
        // each block. Copies of other cells are queued for calculation on the grid; copies of this
        // cell fill the shared extendCells array.
        for (int y = minRow; y < maxRow; y++) {
            for (int x = 1; x < this.grid.getColCount(); x++) {
                GridCell subCell = this.grid.getCell(y, x);
                if ((subCell != null) &&
                        ((isLeftHead(subCell)) || (MaxCellConstant.CELL_ACCESS_NONE.equals(subCell.accessMode)))) {
                    for (int i = 1; i < amount; i++) {
                        GridCell source = (GridCell) subCell.clone();
                        this.grid.setCell(y + i * rowCount, x, source);
                        if (subCell != this) {
                            this.grid.enqueueCalcCell(source);
                        } else {
                            this.extendCells[i] = source;
                            source.extendCells = this.extendCells;
                        }
                    }
                }
            }
        }
        // For a crossed ROWS cell, empty positions between the source's column and this cell's
        // column are filled with blank copies of the source, down to the last row covered by
        // either the sibling expansion or this one.
        if (this.crossed) {
            if (MaxCellConstant.CELL_ACCESS_ROWS.equals(this.accessMode)) {
                int rightCol = this.source.col;
                int extRow = minRow + maxSize - 1;
                if (extRow < startRow + rowCount * (addCount - 1)) {
                    extRow = startRow + rowCount * (addCount - 1) - 1;
                }
                for (int y = minRow; y <= extRow; y++) {
                    for (int x = rightCol; x <= this.col; x++) {
                        GridCell subCell = this.grid.getCell(y, x);
                        if (subCell == null) {
                            GridCell source = (GridCell) this.source.clone();
                            source.value = null;
                            source.outValue = null;
                            this.grid.setCell(y, x, source, true);
                        }
                    }
                }
            }
        }
        // Relinking runs after all copies exist. Each copied dependent gets as left head the copy
        // of its own left head in the same block.
        for (int y = minRow; y < maxRow; y++) {
            for (int x = 1; x < this.grid.getColCount(); x++) {
                GridCell subCell = this.grid.getCell(y, x);
                if ((subCell == null) || (!isLeftHead(subCell))) continue;
                GridCell leftHead1 = (GridCell) subCell.getLeftHead();
                for (int i = 1; i < amount; i++) {
                    GridCell subCell1 = this.grid.getCell(y + rowCount * i, x);
                    if (subCell != this) {
                        // Example: a dependent whose left head is at row 3, with rowCount 1, has
                        // its copy in block 2 linked to the cell at row 3 + 1*2 = 5.
                        GridCell parent = this.grid.getCell(leftHead1.row + rowCount * i, leftHead1.col);
                        subCell1.setLeftHead(parent);
                    }
                    // A real top head is shared by all copies; the root is not re-linked.
                    if (subCell.getTopHead() != this.grid.getCell(0, 0)) {
                        subCell1.setTopHead(subCell.getTopHead());
                    }
                }
            }
        }
    }

    /**
     * Only normal and header bands allow a cell in them to expand horizontally.
     */
    public boolean canExpand() {
        Object value = getProperty((short) 18);
        if ((MaxCellConstant.BAND_NORMAL.equals(value)) || (MaxCellConstant.BAND_HEADER.equals(value))) {
            return true;
        }
        return false;
    }

    /**
     * Column mirror of expandVertically; the comments there on block size, crossed reuse and
     * relinking apply here with rows and columns swapped.
     */
    private void expandHorizontally(int amount) {
        GridCell band = this.grid.getCell(this.row, 0);
        // A cell whose row lies in a band other than normal or header refuses to expand sideways
        // and throws.
        if ((band != null) && (!band.canExpand())) {
            throw new RuntimeException("单元格不允许横向扩展");
        }
        int addCount = 0;
        boolean crossedResize = false;
        int startCol = 0;
        if ((this.crossed) && (this.topHead != null)) {
            int maxSize = 0;
            for (int i = 0; i < this.topHead.subCells.size(); i++) {
                GridCell subCell = (GridCell) this.topHead.subCells.get(i);
                if ((subCell != null) && (subCell.extendCells != null)) {
                    crossedResize = true;
                    if (subCell.extendCells.length > maxSize) {
                        maxSize = subCell.extendCells.length;
                    }
                }
            }
            addCount = amount - maxSize + 1;
            startCol = maxSize - 1;
        }
        int minCol = findMinCol();
        int maxCol = findMaxCol();
        int colCount = maxCol - minCol;
        if (this.extendCells == null) {
            this.extendCells = new GridCell[amount];
        }
        this.extendCells[0] = this;

        if (!crossedResize) {
            addCount = amount;
            startCol = maxCol;
        } else {
            startCol = maxCol + startCol;
        }
        if ((!crossedResize) || (addCount > 1)) {
            if (addCount > 1) {
                this.grid.insertCol(startCol, colCount * (addCount - 1));
            }
            for (int x = minCol; x < maxCol; x++) {
                GridCell subCell = this.grid.getCell(0, x);
                if (subCell != null) {
                    for (int i = 1; i < amount; i++) {
                        if (this.grid.getCell(0, x + i * colCount) == null) {
                            this.grid.setCell(0, x + i * colCount, (GridCell) subCell.clone());
                        }
                    }
                }
            }
        }
        if ((!crossedResize) || (addCount > 1)) {
            if (addCount > 1) {
                propagateColExpand(colCount * (addCount - 1));
            }
        }
        for (int x = minCol; x < maxCol; x++) {
            for (int y = 1; y < this.grid.getRowCount(); y++) {
                GridCell subCell = this.grid.getCell(y, x);
                // Unlike the vertical path, only cells that depend on this one along the column
                // are copied; NONE-mode cells are not.
                if ((subCell != null) && (isTopHead(subCell))) {
                    for (int i = 1; i < amount; i++) {
                        GridCell source = (GridCell) subCell.clone();
                        this.grid.setCell(y, x + i * colCount, source);
                        if (subCell != this) {
                            this.grid.enqueueCalcCell(source);
                        } else {
                            this.extendCells[i] = source;
                            source.extendCells = this.extendCells;
                        }
                    }
                }
            }
        }
        // For a crossed COLS cell, empty positions from the source's row down to the row above
        // this cell are filled with blank copies of the source, across the columns up to the end
        // of the inserted blocks.
        if (this.crossed) {
            if (MaxCellConstant.CELL_ACCESS_COLS.equals(this.accessMode)) {
                int topRow = this.source.row;
                for (int x = minCol; x < startCol + colCount * (addCount - 1); x++) {
                    for (int y = topRow; y < this.row; y++) {
                        GridCell subCell = this.grid.getCell(y, x);
                        if (subCell == null) {
                            GridCell source = (GridCell) this.source.clone();
                            source.value = null;
                            source.outValue = null;
                            this.grid.setCell(y, x, source, true);
                        }
                    }
                }
            }
        }
        // Each copied dependent gets the copy of its own top head in the same block; a real left
        // head is shared as it is.
        for (int x = minCol; x < maxCol; x++) {
            for (int y = 1; y < this.grid.getRowCount(); y++) {
                GridCell subCell = this.grid.getCell(y, x);
                if ((subCell == null) || (!isTopHead(subCell))) continue;
                GridCell topHead1 = (GridCell) subCell.getTopHead();
                for (int i = 1; i < amount; i++) {
                    GridCell subCell1 = this.grid.getCell(y, x + colCount * i);
                    if (subCell != this) {
                        GridCell parent = this.grid.getCell(topHead1.row, topHead1.col + colCount * i);
                        subCell1.setTopHead(parent);
                    }
                    if (subCell.getLeftHead() != this.grid.getCell(0, 0)) {
                        subCell1.setLeftHead(subCell.getLeftHead());
                    }
                }
            }
        }
    }

    /**
     * Computes this cell's output. Literals and cells already computed are only formatted and
     * checked; otherwise both heads must be resolved, which throws while one is still pending, and
     * the formula is evaluated after the data sources are set.
     */
    public void build() {
        if ((!isFormula()) || (this.value != ObjectConst.NULL_VALUE)) {
            initDataSources();
            // A literal is formatted from its formula text and a computed formula cell from its
            // value.
            this.outValue = formatValue(isFormula() ? this.value : this.formula);

            applyRules(null);
            return;
        }
        if (this.leftHead != null) {
            this.leftHead.resolveValue();
        }
        if (this.topHead != null) {
            this.topHead.resolveValue();
        }
        initDataSources();
        Object result = this.expression.getValue();
        if (this.expression.hasError()) {
            throw new RuntimeException(this.expression.getErrorInfo());
        }
        // In NONE, NORMAL and any other mode that does not expand, the result is stored as a
        // single value, even when it is a list.
        if ((!MaxCellConstant.CELL_ACCESS_VERTICAL.equals(this.accessMode)) &&
                (!MaxCellConstant.CELL_ACCESS_ROWS.equals(this.accessMode)) &&
                (!MaxCellConstant.CELL_ACCESS_HORIZONTAL.equals(this.accessMode)) &&
                (!MaxCellConstant.CELL_ACCESS_COLS.equals(this.accessMode))) {
            this.value = VariableTool.getValue(result);
            this.outValue = formatValue(result);
            if ((result instanceof DataSetRow)) {
                this.dataRow = ((DataSetRow) result);
            }
            applyRules(null);
            return;
        }
        // A list result in an extendable mode expands this cell into one cell per element; an
        // empty list leaves a null value and no copies.
        if ((result instanceof List)) {
            List value = (List) result;
            int amount = value.size();
            if (amount == 0) {
                this.value = null;
                this.outValue = formatValue(null);
            } else {
                // All elements are converted and formatted before expandByMode runs, while this
                // cell still holds its own data row and group.
                Object[] values = new Object[amount];
                Object[] outValues = new Object[amount];
                for (int i = 0; i < amount; i++) {
                    Object node = value.get(i);
                    values[i] = VariableTool.getValue(node);
                    outValues[i] = formatValue(node);
                }
                // After expansion, element i goes to extendCells[i]. Example: three data rows give
                // this cell the first row and its two copies the second and third, each also
                // taking that row as its dataRow.
                expandByMode(amount);
                for (int i = 0; i < amount; i++) {
                    this.extendCells[i].value = values[i];
                    this.extendCells[i].outValue = outValues[i];
                    Object node = value.get(i);
                    // A group element also sets its first row as the cell's current row, if the
                    // group has any rows.
                    if ((node instanceof DataSetRow)) {
                        this.extendCells[i].dataRow = ((DataSetRow) node);
                    } else if ((node instanceof RowGroup)) {
                        RowGroup that = (RowGroup) node;
                        this.extendCells[i].rowGroup = that;
                        if (that.getRowCount() > 0) {
                            this.extendCells[i].dataRow = that.getRow(0);
                        }
                    }
                    applyRules(this.extendCells[i]);
                }
            }
        } else {
            // A single non-list result in an extendable mode becomes a one-element expansion, so
            // getExtendCount and getExtendCell still work.
            this.value = VariableTool.getValue(result);
            this.outValue = formatValue(result);
            this.extendCells = new GridCell[]{this};
            if ((result instanceof DataSetRow)) {
                this.dataRow = ((DataSetRow) result);
            } else if ((result instanceof RowGroup)) {
                this.rowGroup = ((RowGroup) result);
                if (this.rowGroup.getRowCount() > 0) {
                    this.dataRow = this.rowGroup.getRow(0);
                }
            }
            applyRules(null);
        }
    }

    /**
     * Evaluates the validation rule in property 50 of the given cell, or of this cell when it is
     * null, and records the outcome in boolean property 57.
     */
    private void applyCheck(GridCell cell) {
        if (cell == null) {
            cell = this;
        }
        String valiValue = (String) cell.getProperty((short) 50);
        if (valiValue != null) {
            valiValue = valiValue.trim();
            if (valiValue.length() <= 0) {
                return;
            }
            // The rule is re-parsed into this cell's shared validationExpression on every call,
            // including calls for copies.
            this.validationExpression.parseExpression(valiValue);
            Object value = this.validationExpression.getValue();
            boolean result = VariableTool.booleanValue(value, false);
            // A true result combines boolean properties 52, 53 and 55 as bits 1, 2 and 4 into
            // property 14. For example, 52 and 55 set give 5.
            if (result) {
                int flag = 0;
                if (cell.getBoolProperty((short) 52)) {
                    flag |= 1;
                }
                if (cell.getBoolProperty((short) 53)) {
                    flag |= 2;
                }
                if (cell.getBoolProperty((short) 55)) {
                    flag |= 4;
                }
                cell.setIntProperty((short) 14, flag);

                // getIntProperty returns -1 for a missing code, so properties 12 and 21 are
                // overwritten only when 54 or 56 is present.
                int bkColor = cell.getIntProperty((short) 54);
                if (bkColor != -1) {
                    cell.setIntProperty((short) 12, bkColor);
                }
                bkColor = cell.getIntProperty((short) 56);
                if (bkColor != -1) {
                    cell.setIntProperty((short) 21, bkColor);
                }
            }
            // The outcome is recorded for a false result too; a blank rule returns earlier and
            // records nothing.
            cell.setBoolProperty((short) 57, result);
        }
    }

    /**
     * Runs the text of property 46 as a BeanShell script with maxCell, an MSCell wrapping the grid
     * and the target cell, and maxexpression bound. A script error is rethrown as a
     * RuntimeException, which ends build.
     */
    private void runScript(GridCell cell) {
        if (cell == null) {
            cell = this;
        }
        String script = (String) cell.getProperty((short) 46);
        if (script != null) {
            script = script.trim();
            if (script.length() <= 0) {
                return;
            }
            try {
                // The bindings are set again on each run, so a script always sees the cell
                // currently being processed, even though the interpreter is shared.
                MSCell mstCell = new MSCell(this.grid, cell);
                NameSpace nameSpace = this.interpreter.getNameSpace();
                nameSpace.importClass("com.calvevio.grid.MaxCellConstant");
                nameSpace.importClass("com.garlevik.VariableTool");
                nameSpace.importClass("com.calvevio.grid.IReportLink");
                nameSpace.importClass("com.calvevio.user.ReportLink");
                this.interpreter.set("maxCell", mstCell);
                this.interpreter.set("maxexpression", this.validationExpression);
                this.interpreter.eval(script);
            } catch (EvalError e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Validation runs before the script, so a script can read the state the check has just
     * written.
     */
    private void applyRules(GridCell cell) {
        applyCheck(cell);
        runScript(cell);
    }

    public void buildProperties() {
    }

    /**
     * Formats a value as this cell would show it. The cell's value, group and row are swapped for
     * the item so that the display expression, which is bound to currentCell, evaluates against
     * it.
     */
    private String formatValue(Object value) {
        String result = null;
        Object oldValue = this.value;
        RowGroup oldGroup = this.rowGroup;
        DataSetRow oldRow = this.dataRow;
        try {
            this.value = VariableTool.getValue(value);
            if ((value instanceof RowGroup)) {
                this.rowGroup = ((RowGroup) value);
            }
            if ((value instanceof DataSetRow)) {
                this.dataRow = ((DataSetRow) value);
            }
            if (this.rowGroup != null) {
                this.rowGroup.getDataSet().setCurrentGroup(this.rowGroup);
            }
            if (this.dataRow != null) {
                this.dataRow.getDataSet().setCurrentRow(this.dataRow);
            }
            Object showValue = this.value;
            // The display formula's result, or the literal display text, replaces the value when
            // present; format property 17 is then applied, and VariableTool.toString is used when
            // it is absent.
            if (isDisplayFormula()) {
                showValue = this.displayExpression.getValue();
            } else if ((this.displayFormula != null) && (this.displayFormula.length() > 0)) {
                showValue = this.displayFormula;
            }
            String format = (String) getProperty((short) 17);
            if (format != null) {
                result = VariableTool.format(showValue, format);
            } else {
                result = VariableTool.toString(showValue);
            }
        } finally {
            // The saved state is restored even if evaluation throws, so formatting one element of
            // a list does not change the cell.
            this.value = oldValue;
            this.rowGroup = oldGroup;
            this.dataRow = oldRow;
        }
        return result;
    }

    /**
     * Last row covered, inclusive: row 3 with span 2 gives 4.
     */
    public int getEndRow() {
        return this.row + this.rowSpan - 1;
    }

    public int getEndCol() {
        return this.col + this.colSpan - 1;
    }

    /**
     * Resolves first, so reading an unbuilt cell or one with pending heads throws; show selects
     * the override or output text over the raw value.
     */
    public Object getValue(boolean show) {
        resolveValue();
        if (show) {
            if (this.showValue != null) {
                return this.showValue;
            }
            // A pending marker left in the output is turned into null for readers.
            if (this.outValue == ObjectConst.NULL_VALUE) {
                this.outValue = null;
            }
            return this.outValue;
        }
        return this.value;
    }

    public void setShowValue(Object value) {
        this.showValue = value;
    }

    /**
     * True only when the link points both ways: source names this cell as its left head and this
     * cell lists source among its dependents.
     */
    public boolean isDirectLeftHead(GridCell source) {
        if ((source.leftHead == this) && (this.subCells != null) && (this.subCells.contains(source))) {
            return true;
        }
        return false;
    }

    public boolean isDirectTopHead(GridCell source) {
        if ((source.topHead == this) && (this.subCells != null) && (this.subCells.contains(source))) {
            return true;
        }
        return false;
    }

    /**
     * Nearest head of this cell, starting one step up, whose dependents along the row include
     * source; null when the chains never meet.
     */
    public GridCell getCommonLeftHead(GridCell source) {
        GridCell result = this.leftHead;
        while (result != null) {
            if (result.isLeftHead(source)) {
                return result;
            }
            result = result.leftHead;
        }
        return result;
    }

    /**
     * Unlike getCommonLeftHead, the walk starts with this cell itself.
     */
    public GridCell getCommonTopHead(GridCell source) {
        GridCell result = this;
        while (result != null) {
            if (result.isTopHead(source)) {
                return result;
            }
            result = result.topHead;
        }
        return result;
    }

    public int getSubSize() {
        if (this.subCells == null) return 0;
        return this.subCells.size();
    }

    public GridCell getSubCell(int index) {
        return (GridCell) this.subCells.get(index);
    }

    /**
     * A cell that never expanded counts as one.
     */
    public int getExtendCount() {
        return this.extendCells != null ? this.extendCells.length : 1;
    }

    /**
     * Index 0 of an unexpanded cell is the cell itself; any index out of range gives null instead
     * of throwing.
     */
    public GridCell getExtendCell(int index) {
        if (this.extendCells == null) {
            if (index == 0) return this;
            return null;
        }
        if ((index < 0) || (index >= this.extendCells.length)) {
            return null;
        }
        return this.extendCells[index];
    }

    public GridCell[] getExtendCells() {
        return this.extendCells;
    }

    public SheetModel getCells() {
        return this.grid;
    }

    /**
     * Walks up the left-head chain from this cell to the first cell copied from top, that is,
     * top's copy in this cell's block; null when none is found.
     */
    public GridCell getLeftHead(GridCell top) {
        GridCell result;
        for (result = this; (result != null) &&
                (result.source != top); result = result.leftHead) {
        }

        return result;
    }

    public GridCell getTopHead(GridCell left) {
        GridCell result;
        for (result = this; (result != null) &&
                (result.source != left); result = result.topHead) {
        }

        return result;
    }

    /**
     * Position of this cell among its expansion copies; it throws if the shared array does not
     * contain this cell.
     */
    public int getIndex() {
        if (this.extendCells == null) {
            return 0;
        }
        for (int i = 0; i < this.extendCells.length; i++) {
            if (this == this.extendCells[i]) {
                return i;
            }
        }
        throw new RuntimeException();
    }

    /**
     * Copies each non-null entry through setProperty, so formula, display formula, mode, position
     * and spans are rebuilt in the fields as well as the map.
     */
    public void cloneProperties(ShortMap properties) {
        if (properties == null) {
            return;
        }
        if (this.properties == null) {
            this.properties = new ShortMap((short) 20);
        }
        for (int i = 0; i < properties.size(); i++) {
            short key = properties.getKey(i);
            Object value = properties.getValue(i);
            if (value != null) {
                setProperty(key, value);
            }
        }
    }

    public ShortMap getProperties() {
        return this.properties;
    }

    public void setProperty(short code, Object value) {
        // Null is ignored, so a property can never be cleared through this method.
        if (value == null) return;
        if (this.properties == null) {
            this.properties = new ShortMap((short) 20);
        }
        if (code == 11) {
            this.formula = ((String) value);
        } else if (code == 10) {
            this.displayFormula = ((String) value);
            this.outValue = value;
        } else if (code == 3) {
            this.accessMode = ((Integer) value);
        } else if (code == 6) {
            this.row = VariableTool.intValue(value);
        } else if (code == 5) {
            this.col = VariableTool.intValue(value);
        } else if (code == 9) {
            this.rowSpan = VariableTool.intValue(value);
        } else if (code == 8) {
            this.colSpan = VariableTool.intValue(value);
        }
        // The raw value is stored under its code in every case, including codes that also set a
        // field.
        this.properties.put(code, value);
    }

    public void setIntProperty(short code, int value) {
        Object object = ObjectConst.getInteger(value);
        setProperty(code, object);
    }

    public void setBoolProperty(short code, boolean value) {
        Object object = value ? Boolean.TRUE : Boolean.FALSE;
        setProperty(code, object);
    }

    public Object getProperty(short code) {
        if (this.properties == null) {
            return null;
        }
        return this.properties.get(code);
    }

    /**
     * A missing property reads as -1, which applyCheck relies on to tell "absent" apart.
     */
    public int getIntProperty(short code) {
        Object obj = getProperty(code);
        if (obj == null) {
            return -1;
        }
        return VariableTool.intValue(obj);
    }

    public boolean getBoolProperty(short code) {
        Object obj = getProperty(code);
        if (obj == null) return false;
        return VariableTool.booleanValue(obj);
    }

    /**
     * Unlike getValue, this does not resolve first, so it can return the pending marker.
     */
    public Object getOutValue(boolean show) {
        if (show) {
            return this.outValue;
        }
        return this.value;
    }

    /**
     * Text of the raw value, or an empty string when the value is null.
     */
    public String toString() {
        if (this.value != null) {
            return this.value.toString();
        }
        return "";
    }
}
