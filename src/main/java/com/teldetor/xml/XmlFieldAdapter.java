/*
 * Wraps one field element of the packet so its name and type can be read and set through the field
 * interface, with each call going straight to that element.
 */
package com.teldetor.xml;

import com.maxcontrol.maxxmldata.TmaxField;
import com.maxdata.MaxXmlFieldFace;

public class XmlFieldAdapter implements MaxXmlFieldFace {

  private TmaxField field = null;

  public XmlFieldAdapter() {
  }

  public XmlFieldAdapter(TmaxField field) {
    this.field = field;
  }

  @Override
  public String getFieldName() {
    return field.getFieldName();
  }

  @Override
  public String getFieldType() {
    return field.getFieldtype();
  }

  @Override
  public void setFieldName(String fieldName) {
    field.setFieldName(fieldName);
  }

  @Override
  public void setFieldType(String fieldType) {
    field.setFieldtype(fieldType);
  }

}
