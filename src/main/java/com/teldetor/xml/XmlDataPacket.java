/*
 * Holds one XML data packet that is either parsed from a file or stream or built empty, and
 * exposes its field definitions and records through adapters. Loading or creating sets the
 * document, packet, field-data and record-data references together, and the other methods work on
 * them. Records are walked with an index: first() rewinds, getRecord() reads the current one and
 * next() advances. saveXmlData writes the whole document back out.
 */
package com.teldetor.xml;

import com.maxcontrol.maxxmldata.TmaxDataPacketDocument;
import com.maxcontrol.maxxmldata.TmaxDataPacketDocument.TmaxDataPacket;
import com.maxcontrol.maxxmldata.TmaxField;
import com.maxcontrol.maxxmldata.TmaxFieldData;
import com.maxcontrol.maxxmldata.TmaxRecord;
import com.maxcontrol.maxxmldata.TmaxRecordData;
import com.maxdata.MaxDataPacketFace;
import com.maxdata.MaxXmlFieldFace;
import com.maxdata.MaxXmlRecordFace;
import com.calvevio.util.MaxMessageResources;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlDataPacket implements MaxDataPacketFace {

  private MaxMessageResources messages = AppConstants.max_ResMessage;

  private TmaxDataPacketDocument document = null;

  private TmaxDataPacket packet = null;

  private TmaxFieldData fieldData = null;

  private TmaxRecordData recordData = null;

  /**
   * Index of the current record used by first, next and getRecord; zero is the first record.
   */
  private int currentIndex = 0;

  @Override
  public void loadXmlData(String filename) throws Exception {
    File f = new File(filename);
    // A directory or missing path gives the localized not-a-file error instead of an open failure.
    if (f.isFile() && f.exists()) {
      try (InputStream is = new FileInputStream(f)) {
        this.loadXmlData(is);
      }
    } else {
      throw new Exception(this.messages.getMessage("xmldata.notfile", filename));
    }
  }

  @Override
  public void loadXmlData(InputStream is) throws Exception {
    try {
      document = TmaxDataPacketDocument.Factory.parse(is);
      packet = document.getTmaxDataPacket();
      fieldData = packet.getTmaxFieldData();
      recordData = packet.getTmaxRecordData();

    } catch (Exception e) {
      // Any parse failure comes back as a plain Exception whose localized message includes the
      // underlying exception text.
      throw new Exception(this.messages.getMessage("xmldata.loaderror", e.getMessage()));
    }
  }

  @Override
  public void saveXmlData(String filename) throws Exception {
    // This overload opens and closes the file itself; the stream overload leaves closing to its
    // caller.
    try (OutputStream o = new FileOutputStream(filename)) {
      this.saveXmlData(o);
    }
  }

  @Override
  public void saveXmlData(OutputStream os) throws Exception {
    // The options give UTF-8 encoding, default-namespace output and an indented layout.
    XmlOptions opts = new XmlOptions();
    opts.setCharacterEncoding("UTF-8");
    opts.setUseDefaultNamespace();
    opts.setSavePrettyPrint();
    try {
      document.save(os, opts);
    } catch (Exception e) {
      throw new Exception(this.messages.getMessage("xmldata.saveerror", e.getMessage()));
    }
  }

  @Override
  public void createNewXmlData() {

    // Replaces any loaded document with an empty packet that already has both sections, so
    // addNewField and addNewRecord can append right away.
    document = TmaxDataPacketDocument.Factory.newInstance();
    packet = document.addNewTmaxDataPacket();
    fieldData = packet.addNewTmaxFieldData();
    recordData = packet.addNewTmaxRecordData();

  }

  @Override
  public MaxXmlFieldFace addNewField() {
    if (fieldData == null) {
      return null;
    }
    // Appends an empty field element; names and types set through the returned adapter go straight
    // into the document.
    TmaxField field = fieldData.addNewTmaxField();
    return new XmlFieldAdapter(field);
  }

  @Override
  public MaxXmlRecordFace addNewRecord() {
    if (recordData == null) {
      return null;
    }
    TmaxRecord rec = recordData.addNewTmaxRecord();
    return new XmlRecordAdapter(rec);
  }

  @Override
  public MaxXmlFieldFace getField(String fieldname) {

    if (fieldname == null) {
      return null;
    }
    // Case-insensitive linear search where the first match wins: with fields ID and id, a lookup
    // of "Id" returns ID.
    for (int i = 0; i < fieldData.sizeOfTmaxFieldArray(); i++) {
      if (fieldData.getTmaxFieldArray(i).getFieldName().equalsIgnoreCase(fieldname)) {
        return new XmlFieldAdapter(fieldData.getTmaxFieldArray(i));
      }
    }
    return null;
  }

  @Override
  public MaxXmlFieldFace[] getFieldArray() {
    if (fieldData == null) {
      return null;
    }
    TmaxField[] list = fieldData.getTmaxFieldArray();
    MaxXmlFieldFace[] ret = new XmlFieldAdapter[list.length];
    for (int i = 0; i < list.length; i++) {
      ret[i] = new XmlFieldAdapter(list[i]);
    }
    return ret;
  }

  @Override
  public void first() {
    currentIndex = 0;
  }

  @Override
  public boolean next() {
    if (recordData == null) {
      return false;
    }

    // The index increments before the bound check: with three records, calls return true at 1 and
    // 2 and false at 3, so getRecord is read before each next.
    currentIndex++;

    if (currentIndex <= recordData.sizeOfTmaxRecordArray() - 1) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public MaxXmlRecordFace getRecord() {
    // Past the last record, or when there are no records, null is returned.
    if (currentIndex >= recordData.sizeOfTmaxRecordArray()) {
      return null;
    }
    return new XmlRecordAdapter(recordData.getTmaxRecordArray(currentIndex));
  }

  @Override
  public Object getXmlDataPack() {
    // This is the live packet bean, so changes made through it appear in later saves.
    return this.packet;
  }

}
