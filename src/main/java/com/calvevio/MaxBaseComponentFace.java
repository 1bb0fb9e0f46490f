package com.calvevio;

public interface MaxBaseComponentFace extends MaxComponentFace {
	String getName();

	String getDisplayname();

	String getDescriptiontext();

	String getInstanceID();

	void setInstanceID(String str);

	String getItemType();

	MaxProjectFace getProject();
}
