/*
 * Adapts a TmaxCommandParam to MaxCommandParamFace by forwarding name, type and value reads to the
 * wrapped object.
 */
package com.app.command;

import com.maxcontrol.maxdesigncommand.TmaxCommandParam;
import com.calvevio.designer.MaxCommandParamFace;

public class CommandParamWrapper implements MaxCommandParamFace {

	private TmaxCommandParam param = null;

	/**
	 * Leaves param null, and the getters dereference it without a check.
	 */
	public CommandParamWrapper() {

	}

	public CommandParamWrapper(TmaxCommandParam param) {
		this.param = param;
	}

	
	public String getParamName() {
		return param.getParamName();
	}

	
	public int getParamType() {
		return param.getParamType();
	}

	
	public String getParamValue() {
		return param.getParamValue();
	}

}
