/*
 * Contract for looking up a message by key with optional format arguments.
 */
package com.calvevio.util;

public abstract class MaxMessageResources {
	public abstract String getMessage(String key, Object... args);
}
