/*
 * Subtype of MaxDirectoryInfoFace with no members of its own.
 */
package com.calvevio.report;

import com.calvevio.MaxDirectoryInfoFace;

public interface MaxReportDirectoryFace extends MaxDirectoryInfoFace {
}
