/*
 * Resolves an argument to a DataTable: a table is returned as is, a string is looked up by name in
 * the variable table, and anything else yields null.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.grid.VariableTable;
import com.galvitor.values.DataTable;

public class DataSetParser
{

	public static DataTable parseDataSet(Object param,
			VariableTable varTable) {
		Object value = VariableTool.get_Value(param);
		if (value instanceof DataTable)
			return (DataTable) value;
		if (value instanceof String) {
			value = varTable.getData(value);
			if (value instanceof DataTable) {
				return (DataTable) value;
			}
		}

		return null;
	}

}
