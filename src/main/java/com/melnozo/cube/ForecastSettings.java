/*
 * Stores a field's forecasting settings: an on/off flag, a method number and the labels for the
 * preceding and consequent forecast items. CubeField owns one instance and copies values into it
 * instead of replacing it.
 */
package com.melnozo.cube;

public class ForecastSettings {

    private String precedingName;
    private String consequentName;
    private int method;
    private boolean enabled;

    public ForecastSettings()
    {
      precedingName = "\u5411\u524D\u63A8\u7B97";//向前推算
      consequentName = "\u5411\u540E\u63A8\u7B97";//向后推算
      // Forecasting starts disabled with method 3 and the two default labels.
      method = 3;
      enabled = false;
    }

    /**
     * Casts without checking, so a different type throws ClassCastException and a null Source
     * throws NullPointerException, unlike CubeField.Assign, which ignores other types.
     */
    public void Assign(Object Source)
    {
      precedingName = ((ForecastSettings) Source).getPrecedingName();
      consequentName = ((ForecastSettings) Source).getConsequentName();
      method = ((ForecastSettings) Source).getMethod();
      enabled = ((ForecastSettings) Source).isEnabled();
    }

    public String getConsequentName()
    {
      return consequentName;
    }
    public void setConsequentName(final String value)
    {
    	consequentName = value;
    }

    public void setEnabled(final boolean value)
    {
      enabled = value;
    }

    public void setMethod(final int value)
    {
      method = value;
    }

    public void setPrecedingName(final String value)
    {
      precedingName = value;
    }

    public String getPrecedingName()
    {
    	return precedingName;
    }

    public int getMethod()
    {
    	return method;
    }
    public boolean isEnabled()
    {
    	return enabled;
    }
}
