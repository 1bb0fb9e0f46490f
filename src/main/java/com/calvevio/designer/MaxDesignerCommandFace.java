/*
 * A designer command and the reply built on it. The command name, its parameters and any named
 * file data come in. The handler sets a result flag, a message, parameter values and file data,
 * which may be zipped or unzipped to a folder. loadCommandData takes the whole payload in as a
 * byte stream, and resultCommandData gives the reply back as one.
 */
package com.calvevio.designer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public interface MaxDesignerCommandFace {

	String getCommand() throws Exception;

	void setCommandResult(boolean result) throws Exception;

	void setCommandMessage(boolean needShow, String message) throws Exception;

	void addFileData(String name, String path) throws Exception;

	void addFileData(String name, InputStream in) throws Exception;

	void addFileData(String name, byte[] buffer) throws Exception;

	void addZipFileData(String name, String path) throws Exception;

	ByteArrayOutputStream getFileData(String name) throws Exception;

	void unZipFileData(String name, String outDir) throws Exception;

	MaxCommandParamFace[] getCommandParamArray() throws Exception;

	Object getCommandParamValue(String name) throws Exception;

	void setCommandParamValue(String name, Object value) throws Exception;

	/**
	 * MaxDesignerFactory calls this first and then sets NeedReLogin, the result and the message,
	 * so the reply starts empty before those values go in.
	 */
	void clearCommandData() throws Exception;

	ByteArrayOutputStream resultCommandData() throws Exception;

	void loadCommandData(ByteArrayOutputStream out) throws Exception;
}
