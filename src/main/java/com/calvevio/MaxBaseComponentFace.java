/*
 * Common identity of a project component: names, description text, item type, a settable instance
 * ID and the project it belongs to.
 */
package com.calvevio;

public interface MaxBaseComponentFace extends MaxComponentFace {
	String getName();

	String getDisplayname();

	String getDescriptiontext();

	String getInstanceID();

	void setInstanceID(String instanceID);

	String getItemType();

	MaxProjectFace getProject();
}
