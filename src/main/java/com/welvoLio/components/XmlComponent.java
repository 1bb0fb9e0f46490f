/*
 * toXML creates an empty buffer and lets the overridable _toXmlText hook fill it. In this base
 * class the hook does nothing, so the buffer stays empty.
 */
package com.welvoLio.components;

import com.calvevio.MaxComponentFace;

public class XmlComponent implements MaxComponentFace {
    protected void _toXmlText(StringBuffer buffer, Object para) {
    }

    public StringBuffer toXML(Object para) {
        StringBuffer rv = new StringBuffer("");
        _toXmlText(rv, para);
        return rv;
    }
}
