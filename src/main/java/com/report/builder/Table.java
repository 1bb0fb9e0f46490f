/*
 * Keeps a grid of cells as a list of row lists, where every row holds colCount entries and null
 * marks an empty cell. rowCount and colCount shadow the list sizes, and each resize, insert and
 * delete method updates the lists and the matching counter together. The constructor leaves the
 * grid at 0x0, so setSize, setRowCount or addRows must run before setCell or getCell can reach any
 * cell. clone copies the row structure so that edits to the copy's shape don't touch the original.
 */
package com.report.builder;

import java.util.ArrayList;
import java.util.List;

public class Table
      implements Cloneable {
   private ArrayList cells;
   private int rowCount;
   private int colCount;

   public Table(int rows, int cols) {
      // Both sizes must be positive even though the grid ends up empty, so new Table(0, 5) throws.
      if (rows > 0 && cols > 0) {
         this.rowCount = rows;
         this.colCount = cols;
         // the requested size only sets the initial capacity; the table starts empty
         this.cells = new ArrayList(this.rowCount);
         this.rowCount = 0;
         this.colCount = 0;
      } else {
         throw new RuntimeException();
      }
   }

   public void setRowCount(int count) {
      if (count < 0) {
         throw new RuntimeException();
      } else {
         int i;
         // Shrinking drops rows from the end. Decrementing before remove keeps rowCount equal to
         // the list size after each step.
         while (this.rowCount > count) {
            this.cells.remove(--this.rowCount);
         }

         // Growing appends null-filled rows as wide as the current colCount. For example, a 2x3
         // grid set to 4 rows gains two rows of three nulls.
         while (this.rowCount < count) {
            ArrayList row = new ArrayList(this.colCount);

            for (i = 0; i < this.colCount; ++i) {
               row.add(null);
            }

            this.cells.add(this.rowCount++, row);
         }

      }
   }

   public void setColCount(int count) {
      if (count < 0) {
         throw new RuntimeException();
      } else {
         // Each row is trimmed or padded at its tail, so surviving cells keep their column index.
         for (int i = 0; i < this.rowCount; ++i) {
            ArrayList row = (ArrayList) this.cells.get(i);

            while (row.size() > count) {
               row.remove(row.size() - 1);
            }

            while (row.size() < count) {
               row.add(null);
            }
         }

         this.colCount = count;
      }
   }

   public void setSize(int rows, int cols) {
      // Rows are set first, at the old width, and then every row, new ones included, is widened or
      // trimmed to cols.
      this.setRowCount(rows);
      this.setColCount(cols);
   }

   public int getRowCount() {
      return this.rowCount;
   }

   public int getColCount() {
      return this.colCount;
   }

   public void setCell(int row, int col, Object value) {
      ArrayList cellRow = (ArrayList) this.cells.get(row);
      cellRow.set(col, value);
   }

   public Object getCell(int row, int col) {
      ArrayList cellRow = (ArrayList) this.cells.get(row);
      return cellRow.get(col);
   }

   public void addRow(int index) {
      ArrayList row = new ArrayList(this.colCount);

      for (int i = 0; i < this.colCount; ++i) {
         row.add(null);
      }

      // The row is inserted before the counter moves, so a bad index throws and leaves rowCount
      // unchanged.
      this.cells.add(index, row);
      ++this.rowCount;
   }

   public void addCol(int index) {
      for (int i = 0; i < this.rowCount; ++i) {
         ArrayList row = (ArrayList) this.cells.get(i);
         row.add(index, null);
      }

      ++this.colCount;
   }

   private List createRow() {
      List row = new ArrayList(this.colCount);

      for (int j = 0; j < this.colCount; ++j) {
         row.add(null);
      }

      return row;
   }

   private List createNullList(int count) {
      List list = new ArrayList(count);

      for (int i = 0; i < count; ++i) {
         list.add(null);
      }

      return list;
   }

   private List createRowList(int count) {
      List list = new ArrayList(count);

      for (int i = 0; i < count; ++i) {
         list.add(this.createRow());
      }

      return list;
   }

   public void addRows(int index, int count) {
      // An index equal to rowCount appends after the last row. A count of 0 is accepted and
      // changes nothing.
      if (index >= 0 && index <= this.rowCount && count >= 0) {
         if (count > 0) {
            List newRows = this.createRowList(count);
            this.cells.addAll(index, newRows);
            this.rowCount += count;
         }

      } else {
         throw new RuntimeException();
      }
   }

   public void addCols(int index, int count) {
      if (index >= 0 && index <= this.colCount && count >= 0) {
         if (count != 0) {
            List newCols = this.createNullList(count);

            for (int i = 0; i < this.rowCount; ++i) {
               List row = (List) this.cells.get(i);
               // addAll copies the nulls into each row, so the one shared list is safe to reuse.
               row.addAll(index, newCols);
            }

            this.colCount += count;
         }
      } else {
         throw new RuntimeException();
      }
   }

   public void addCols(int index, int count, int startRow, int endRow) {
      this.addCols(index, count, startRow, endRow, true);
   }

   public void addCols(int index, int count, int startRow, int endRow, boolean insertInFirstRow) {
      if (index >= 0 && index <= this.colCount && count >= 0) {
         if (count != 0) {
            List newCols = this.createNullList(count);

            // rows outside [startRow, endRow] get the new cells appended at the end
            for (int i = 0; i < this.rowCount; ++i) {
               List row = (List) this.cells.get(i);
               // A worked case with colCount 3, index 1, count 2 and rows 2..3: row 2 [a,b,c]
               // becomes [a,null,null,b,c], while row 1 becomes [a,b,c,null,null].
               if (i >= startRow && i <= endRow) {
                  row.addAll(index, newCols);
               } else if (i == 0) {
                  if (insertInFirstRow) {
                     row.addAll(index, newCols);
                  } else {
                     row.addAll(newCols);
                  }
               } else {
                  row.addAll(newCols);
               }
            }

            this.colCount += count;
         }
      } else {
         throw new RuntimeException();
      }
   }

   public void deleteRow(int index) {
      // remove throws on a bad index before the counter is decremented.
      this.cells.remove(index);
      --this.rowCount;
   }

   public void deleteCol(int index) {
      for (int i = 0; i < this.rowCount; ++i) {
         ArrayList row = (ArrayList) this.cells.get(i);
         row.remove(index);
      }

      --this.colCount;
   }

   public void clear() {
      this.setSize(0, 0);
   }

   public Object clone() {
      Table copy;
      try {
         copy = (Table) super.clone();
         // The outer list is copied first, then each slot is replaced by a copy of its row. The
         // cell objects themselves stay shared between both tables.
         copy.cells = (ArrayList) this.cells.clone();

         for (int i = 0; i < this.cells.size(); ++i) {
            ArrayList row = (ArrayList) this.cells.get(i);
            copy.cells.set(i, row.clone());
         }
      } catch (CloneNotSupportedException e) {
         // Table implements Cloneable, so reaching this branch would mean super.clone failed
         // unexpectedly. It is rethrown unchecked.
         throw new RuntimeException(e.getMessage(), e);
      }

      return copy;
   }
}
