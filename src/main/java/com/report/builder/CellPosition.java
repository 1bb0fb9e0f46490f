/*
 * Holds a mutable spreadsheet cell address as an integer row and column, where the column is
 * counted from 1 in letters (A=1). It converts between that pair and Excel-style text such as
 * "AA5" in both directions, offers squared and true distance helpers, and orders positions row
 * first, then column. equals, hashCode and compareTo all use the same two fields.
 */
package com.report.builder;

public class CellPosition implements java.io.Serializable, Cloneable, Comparable {
	private static final long serialVersionUID = 4213297976276804503L;
	
	int row = 0;
	int col = 0;
	
	public CellPosition() {
	}
	
	public CellPosition(int row, int col) {
		this.row = row;
		this.col = col;
	}
	
	/**
	 * Leading letters, in either case, form a bijective base-26 column, and the digits that follow
	 * form the row; for "AA5" the column becomes 1, then 1*26+1=27, and the row becomes 5. If
	 * there are no letters, or any character follows the digits, an exception is thrown. A string
	 * of letters only leaves the row at 0.
	 */
	public CellPosition(String pos) {
		int start, end;
		int len = pos.length();
		for(start = 0; start < len; start++){
			char c = pos.charAt(start);
			if(c >= 'A' && c <= 'Z')
				col = col * 26 + c - 'A' + 1;
			else if(c >= 'a' && c <= 'z')
				col = col * 26 + c - 'a' + 1;
			else
				break;
		}
		if(start == 0) throw new IllegalArgumentException(pos + " 不是合法的Excel表示法");
		for(end = start; end < len; end ++){
			char c = pos.charAt(end);
			if(c >= '0' && c <= '9')
				row = row * 10 + c - '0';
			else
				break;
		}
		if(end < len) throw new IllegalArgumentException(pos + " 不是合法的Excel表示法");
	}
	
	public int getRow(){
		return row;
	}

	public int getCol() {
		return col;
	}
	
	public int getColumn() {
		return col;
	}
	
	public void setRow(int row){
		this.row = row;
	}
	
	public void setCol(int col){
		this.col = col;
	}
	public void setColumn(int col){
		this.col = col;
	}
	
	public void addRow(int delta){
		row += delta;
	}
	
	public void addCol(int delta){
		col += delta;
	}
	
	public void addColumn(int delta){
		col += delta;
	}

	public void setLocation(int row, int col) {
		this.row = row;
		this.col = col;
	}
	
	public void setLocatoin(CellPosition c){
		this.row = c.row;
		this.col = c.col;
	}

	public void moveTo(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/**
	 * dx moves the row and dy moves the column, not the x and y screen axes.
	 */
	public void translate(int dx, int dy) {
		this.row += dx;
		this.col += dy;
	}

	public static int distanceSq(int row1, int col1, int row2, int col2) {
		row1 = row1 - row2;
		col1 = col1 - col2;
		return (row1 * row1 + col1 * col1);
	}

	public static int distanceSq(CellPosition c1, CellPosition c2) {
		int row = c1.row - c2.row;
		int col = c1.col - c2.col;
		return row * row + col * col;
	}

	public static double distance(int row1, int col1, int row2, int col2) {
		row1 = row1 - row2;
		col1 = col1 - col2;
		return Math.sqrt(row1 * row1 + col1 * col1);
	}

	public static double distance(CellPosition c1, CellPosition c2) {
		int row = c1.row - c2.row;
		int col = c1.col - c2.col;
		return Math.sqrt(row * row + col * col);
	}
	
	
	
	public int distanceSq(int row, int col) {
		row = row - this.row;
		col = col - this.col;
		return row * row + col * col;
	}

	

	public double distance(int row, int col) {
		row = row - this.row;
		col = col - this.col;
		return Math.sqrt(row * row + col * col);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
	
	public boolean equals(Object obj){
		if(obj instanceof CellPosition){
			CellPosition other = (CellPosition)obj;
			if(col == other.col && row == other.row)
				return true;
			return false;
		}
		return false;
	}

	public int hashCode(){
		// Equal positions always give equal hashes; for example, row 2, column 3 gives 2*31+3=65.
		return row * 31 + col;
	}

	/**
	 * Rows are compared by sign and columns by subtraction, so a negative result means this
	 * position comes earlier. The public Object overload below casts its argument, so passing
	 * anything other than a CellPosition throws ClassCastException.
	 */
	int compareTo(CellPosition other){
		if(row > other.row)
			return 1;
		else if(row < other.row)
			return -1;
		else
			return col - other.col;
	}
	public int compareTo(Object o){
		return compareTo((CellPosition)o);
	}
	
	public String toExcelNotation(){
		return toExcelNotation(this.row, this.col);
	}

	/**
	 * The value 1 is subtracted before each modulo, so a column of 26 maps to 'Z' without a carry.
	 * For a column of 27, the first pass gives 26%26=0, which is 'A', and leaves 26/26=1. The
	 * second pass gives 'A' again and leaves 0, so the letters are "AA".
	 */
	public static String toExcelNotation(int row, int col){
		// column letters are written backwards ending at index 8, row digits backwards ending at 16;
		// the digits are then moved to start right at index 8
		char[] buf = new char[16];
		int cp = 8;
		int rp = 16;
		while (col >= 0) {
			buf[--cp] = (char) ('A' + (col - 1) % 26);
			col = (col - 1) / 26;
			if (col == 0)
				break;
		}
		while (row >= 0) {
			buf[--rp] = (char) ('0' + row % 10);
			row = row / 10;
			if (row == 0)
				break;
		}
		// Moving the digits to index 8 places them right after the letters. The string length is
		// then the number of letters (8-cp) plus the number of digits (16-rp).
		System.arraycopy(buf, rp, buf, 8, 16 - rp);

		return new String(buf, cp, 8 - cp + 16 - rp);
	}
	
	public String toString(){
		return new StringBuffer("CellPosition[col=").append(col).append(", row=").append(row).append("]").toString();
	}
	
	/**for test only*/
	public static void main(String[] args){
		// Times one conversion, then prints "A27", "M2" and the parsed form of "AA5", which is
		// CellPosition[col=27, row=5].
		CellPosition c = new CellPosition(23, 32);
		long t = System.currentTimeMillis();
		c.toExcelNotation();
		System.out.println(System.currentTimeMillis() - t);
		System.out.println(new CellPosition(27, 1).toExcelNotation());
		System.out.println(new CellPosition(2, 13).toExcelNotation());
		System.out.println(new CellPosition("AA5"));
	}

	
}
