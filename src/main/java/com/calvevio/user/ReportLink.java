package com.calvevio.user;

import com.calvevio.grid.IReportLink;

/**
 * Imported by name into the BeanShell name space of cell scripts; its members are those the
 * scripts call.
 */
public class ReportLink implements IReportLink {
}
