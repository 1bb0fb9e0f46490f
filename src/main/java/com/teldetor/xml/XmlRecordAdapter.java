/*
 * Wraps one record element and stores its field values as attributes of that element, reached
 * through an XML cursor created on the record.
 */
package com.teldetor.xml;

import com.maxcontrol.maxxmldata.TmaxRecord;
import com.maxdata.MaxXmlRecordFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;

public class XmlRecordAdapter implements MaxXmlRecordFace {

  private TmaxRecord record = null;

  private XmlCursor cursor = null;

  public XmlRecordAdapter() {
  }

  public XmlRecordAdapter(TmaxRecord rec) {
    this.record = rec;
    cursor = record.newCursor();
  }

  @Override
  public String getFiledValue(String fieldName) throws Exception {
    // The attribute name is the field name with no namespace; an absent attribute yields null.
    return cursor.getAttributeText(XmlBeans.getQName("", fieldName));
  }

  @Override
  public void setFieldValue(String fieldname, String value) throws Exception {
    cursor.setAttributeText(XmlBeans.getQName("", fieldname), value);
  }

}
