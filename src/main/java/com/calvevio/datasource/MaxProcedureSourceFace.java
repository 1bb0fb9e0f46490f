/*
 * Stored procedure source: a procedure name plus the parameter strings it uses.
 */
package com.calvevio.datasource;

public interface MaxProcedureSourceFace extends MaxCustomParamsSourceFace {
	String[] getUseParamsString();

	String getProcedureName();
}
