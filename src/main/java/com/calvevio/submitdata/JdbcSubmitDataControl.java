/*
 * Runs every submitted value through one reused INSERT inside a manual transaction. It commits
 * after the last row and rolls back and rethrows on failure; the finally block restores autocommit
 * and frees the connection.
 */
package com.calvevio.submitdata;

import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.database.MaxDBConnectionManage;
import com.torvemex.util.AppConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Example SubmitClassName plug-in: writes every submitted value as one row
 * (KEYVALUE, FIELDNAME, FIELDVALUE) of table SUBMITTED in the first DBConnection of the
 * projects config, in one transaction.
 */
public class JdbcSubmitDataControl extends MaxSubmitDataControl {

	public void DoReportSubmitData() throws Exception {
		// An empty connection list fails here, before any connection is taken.
		MaxDBConnectionConfigFace config = AppConstants.maxProjectsConfig.getDBConnectionConfigArray()[0];
		Connection conn = MaxDBConnectionManage.getInstance().getConnection(config);
		int count = 0;
		try {
			conn.setAutoCommit(false);
			try (PreparedStatement ps = conn.prepareStatement(
					"INSERT INTO SUBMITTED (KEYVALUE, FIELDNAME, FIELDVALUE) VALUES (?, ?, ?)")) {
				for (submitData.fistSubmitData(); submitData.hasmoreSubmitData(); submitData.nextSubmitData()) {
					MaxSubmitValueFace value = submitData.getSubmitValue();
					String[] fields = value.getFields();
					String[] values = value.getValues();
					// A values array shorter than fields throws here, which rolls back the whole
					// batch.
					for (int i = 0; i < fields.length; i++) {
						ps.setString(1, value.getKey());
						ps.setString(2, fields[i]);
						ps.setString(3, values[i]);
						count += ps.executeUpdate();
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
			MaxDBConnectionManage.getInstance().freeConnection(conn);
		}
		// Reached only after commit; two values of three fields each give "submitted 6".
		submitCommand.setCommandResult(true);
		submitCommand.setCommandMessage(true, "submitted " + count);
	}
}
