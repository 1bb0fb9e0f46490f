/*
 * Holds report parameters in a Properties table whose keys are always upper-cased on both put and
 * get, so lookups ignore key case. initParams fills it from a data source, asking each declared
 * parameter for its value with the currently stored string as input, and for procedure sources
 * also stores their parameter strings. Typed getters parse stored strings and fall back to -1 or
 * false, and copyToMap exports only String-valued entries.
 */
package com.app.database;

import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxProcedureSourceFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Report parameters; keys are stored upper-cased.
 */
public class ReportParams extends Properties implements Serializable
{
    private static final long serialVersionUID = 3311554785269799549L;

    public void initParams(MaxRootDataSourceFace rootSource)
    {
        MaxParamBaseFace[] ps = null;
        if(rootSource != null)
        {
            MaxCustomParamsSourceFace customData = null;
            if(rootSource instanceof MaxCustomParamsSourceFace)
            {
                // If rootSource is not a custom-params source, customData stays null, the call
                // below throws and is swallowed, and ps stays null so no declared parameters are
                // read.
                customData = (MaxCustomParamsSourceFace)rootSource;
            }
            try
            {
                ps = customData.getParamArray();
            }catch(Exception e){}
            if(ps != null)
            {
                for(int i=0; i<ps.length; i++)
                {
                    MaxParamBaseFace onePs = ps[i];
                    // The value already stored under the parameter's name is handed in, so a value
                    // set earlier can shape the result.
                    String value = onePs.getValue(true,
                            getParamToString(onePs.getName()));
                    putParam(onePs.getName(), value);
                }
            }
            
            if(rootSource instanceof MaxProcedureSourceFace)
            {
                MaxProcedureSourceFace procedureFactory =
                    (MaxProcedureSourceFace)rootSource;
                String[] paramsStringValue = procedureFactory.getUseParamsString();
                String oneKey = new StringBuffer("max_dataSource_useParams_")
                            .append(rootSource.getName()).toString();
                // This stores a String[] through the Object overload, so getProperty,
                // getParamToString's cast and copyToMap do not treat it as a string.
                putParam(oneKey, paramsStringValue);
            }
        }
    }

    public void putParam(String key, Object value)
    {
        // Empty or null keys and null values are silently ignored, since Hashtable rejects null.
        if(key == null || key.length() <= 0) return;
        if(value == null) return;
        super.put(key.toUpperCase(), value);
    }

    public void putParam(String key, int value)
    {
        if(key == null || key.length() <= 0) return;
        super.put(key.toUpperCase(), Integer.toString(value));
    }

    public void putParam(String key, String value)
    {
        if(key == null || key.length() <= 0) return;
        if(value == null) return;
        super.put(key.toUpperCase(), value);
    }

    public void putParam(String key, float value)
    {
        if(key == null || key.length() <= 0) return;
        super.put(key.toUpperCase(), Float.toString(value));
    }

    public void putParam(String key, boolean value)
    {
        if(key == null || key.length() <= 0) return;
        // Booleans are stored as "True"/"False", which getParamToBool reads back
        // case-insensitively.
        if(value == true)
            super.put(key.toUpperCase(), "True");
        else
            super.put(key.toUpperCase(), "False");
    }

    public Object getParam(String key)
    {
        if(key == null || key.length() <= 0) return null;
        return super.get(key.toUpperCase());
    }

    public String getParamToString(String key)
    {
        if(key == null || key.length() <= 0) return null;
        return (String)super.get(key.toUpperCase());
    }

    public int getParamToInt(String key)
    {
        if(key == null || key.length() <= 0) return -1;
        String s = (String)super.get(key.toUpperCase());
        try{
            // A missing key gives parseInt(null), whose exception is caught, so both absence and
            // bad text return -1, the same as a stored -1.
            return Integer.parseInt(s);
        }catch(Exception e){}
        return -1;
    }

    public float getParamToFloat(String key)
    {
        if(key == null || key.length() <= 0) return -1F;
        String s = (String)super.get(key.toUpperCase());
        try{
            return Float.parseFloat(s);
        }catch(Exception e){}
        return -1f;
    }

    public boolean getParamToBool(String key)
    {
        if(key == null || key.length() <= 0) return false;
        String s = (String)super.get(key.toUpperCase());
        try{
            boolean res = false;
            // Only "true" in any case or "1" count as true; anything else, including a missing
            // key, is false.
            if("true".equalsIgnoreCase(s))
                res = true;
            if("1".equalsIgnoreCase(s)) res = true;
            return res;
        }catch(Exception e){}
        return false;
    }

    public void removeParam(String key)
    {
        if(key == null || key.length() <= 0) return;
        super.remove(key.toUpperCase());
    }

    public void copyToMap(Map m)
    {
        // propertyNames also walks any defaults table and getProperty returns null for non-String
        // values, so such entries are skipped.
        Enumeration enu = propertyNames();
        String key = null;
        String value = null;
        while(enu.hasMoreElements())
        {
            key = (String)enu.nextElement();
            if(key == null) continue;
            value = getProperty(key);
            if(value == null) continue;
            m.put(key, value);
        }
    }
}
