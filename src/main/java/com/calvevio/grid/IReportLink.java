package com.calvevio.grid;

/**
 * The report link type that cell scripts see, imported by name into their BeanShell name space;
 * com.calvevio.user.ReportLink is the one that stands.
 */
public interface IReportLink {
}
