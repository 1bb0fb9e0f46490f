/*
 * Server-wide data options: query time-out, and SQL and result-set encodings by part.
 */
package com.calvevio.config;

public interface MaxDataOptionsConfigFace {
	int getQueryTimeOut();

	String getSQLEncoding(int part);

	String getResultsetEncoding(int part);
}
