package com.calvevio.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the bundle named like a class ("a.b.c" is a/b/c.properties on the classpath).
 * Arguments are put in with MessageFormat; an unknown key gives null when returnNull is set, else
 * "???key???".
 */
public class PropertyMessageResources extends MaxMessageResources {
	private ResourceBundle bundle = null;

	private final boolean returnNull;

	public PropertyMessageResources(String config) {
		this(config, false);
	}

	public PropertyMessageResources(String config, boolean returnNull) {
		this.returnNull = returnNull;
		try {
			bundle = ResourceBundle.getBundle(config);
		} catch (MissingResourceException e) {
		}
	}

	public String getMessage(String key, Object... args) {
		String text = null;
		try {
			text = bundle.getString(key);
		} catch (Exception e) {
		}
		if (text == null)
			return returnNull ? null : "???" + key + "???";
		return args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
