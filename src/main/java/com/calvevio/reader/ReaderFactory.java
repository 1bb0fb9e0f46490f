/*
 * Base of the readers: properties sit in a ShortMap keyed by short, readReport is left to
 * subclasses, and the reBuild flag stays false until a subclass sets it.
 */
package com.calvevio.reader;

import com.garlevik.ShortMap;

public abstract class ReaderFactory {
	private ShortMap properties = new ShortMap((short) 4);
	private boolean reBuild = false;

	public void setProperty(short key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(short key) {
		return properties.get(key);
	}

	public void clearProperty() {
		properties.reset((short) 4);
	}

	protected void setReBuild(boolean reBuild) {
		this.reBuild = reBuild;
	}

	public boolean needReBuild() {
		return reBuild;
	}

	public abstract Object readReport() throws Exception;
}
