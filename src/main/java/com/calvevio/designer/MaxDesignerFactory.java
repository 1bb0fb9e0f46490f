package com.calvevio.designer;

/**
 * Default designer command factory; the class named by DesignerCommandClassName may extend it.
 * Its login check is a stand-in: it holds no users and lets every login in; a sign-in service is
 * plugged in as a subclass whose checkUserLogin returns false, setting the result, NeedReLogin and
 * message itself.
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
