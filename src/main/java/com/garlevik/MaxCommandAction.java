/*
 * Base for request handlers: a subclass does its work in processActionPerform, given the servlet
 * request and response.
 */
package com.garlevik;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class MaxCommandAction {
	public abstract void processActionPerform(HttpServletRequest request,
			HttpServletResponse response) throws Exception;
}
