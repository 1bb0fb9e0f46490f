package com.calvevio.designer;

/**
 * Default designer command factory; the class named by DesignerCommandClassName may extend it.
 * A subclass whose checkUserLogin returns false sets the result, NeedReLogin and message itself.
 */
public class MaxDesignerFactory {

	public boolean checkUserLogin(MaxDesignerCommandFace command) throws Exception {
		return true;
	}

	public void doMaxDesignerCommand(MaxDesignerCommandFace command) throws Exception {
		String name = command.getCommand();
		command.clearCommandData();
		command.setCommandParamValue("NeedReLogin", Boolean.FALSE);
		command.setCommandResult(false);
		command.setCommandMessage(true, "unknown command " + name);
	}
}
