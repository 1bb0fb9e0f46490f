/*
 * Holds a data source's field definitions and records in memory and turns them into SQL text,
 * record bytes or a result table. Fields are keyed by the Base64 of their UTF-8 name and records
 * by the strings "1" to "n", with recordIndex as a shared cursor that putReccord, firstRecord and
 * nextRecord all move. loadStructureFromXml replaces all fields and records with the field list of
 * the source's XML data file. createTable emits DROP and CREATE statements for the table named
 * after the source, and checkResultData copies the records into a DataTable handed to the engine.
 */
package com.elriLix.export;

import com.garlevik.Base64;
import com.maxcontrol.maxxmldata.TmaxDataPacketDocument;
import com.maxcontrol.maxxmldata.TmaxField;
import com.maxcontrol.maxxmldata.TmaxFieldData;
import com.maxdata.MaxDataPacketFace;
import com.calvevio.datasource.MaxDataMetaDataFace;
import com.calvevio.datasource.MaxDataSourceFieldFace;
import com.calvevio.datasource.MaxDataSourceRecordFace;
import com.welvoLio.datasource.UserClientSource;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.DataTable;
import com.torvemex.util.AppConstants;
import com.components.util.FieldMap;
import com.teldetor.xml.XmlDataPacket;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class CubeSourceMetaData implements MaxDataMetaDataFace {

	/**
	 * Keyed by the Base64 of the UTF-8 field name; the lowercased name is the key only if encoding
	 * throws.
	 */
	protected FieldMap fields = new FieldMap();
	/**
	 * Keyed "1", "2", ... by putReccord.
	 */
	public FieldMap records = new FieldMap();
	/**
	 * While null, loadStructureFromXml returns false and checkResultData does nothing.
	 */
	protected DataSourceEngine dataSourceEngine = null;
		
	 /**
	  * The name and instance ID are joined with no separator, so name "sales" with instance "2"
	  * gives "sales2".
	  */
	 private String getSourceName(){
    	 
    	 String sourceID = dataSourceEngine.getDataSourceInfo().getName();
    	 if (dataSourceEngine.getDataSourceInfo().getInstanceID() != null)
    		 return  sourceID + dataSourceEngine.getDataSourceInfo().getInstanceID();
    	 else
    		 return sourceID;
     }
	 
	 public String createTable()  {
			StringBuffer createsql = new StringBuffer(""); 
			
			
			
			// The DROP comes first so a rerun replaces an existing table of the same name.
			createsql.append("DROP TABLE " + getSourceName() +";\n");
		       
			
			createsql.append("CREATE TABLE " + getSourceName() + "(\n"); 
			Iterator values = fields.values().iterator();
			MaxDataSourceFieldFace field = null;
			while (values.hasNext()) {
				field = (MaxDataSourceFieldFace) values.next();
				// stays empty only for a big field of another subtype
				String fielddefine  = "";
				if (field.isBigField()){
					if ("Binary".equalsIgnoreCase(field.getSubtype())){
						fielddefine = field.getFieldname() + " BLOB";
					}
					else if ("Text".equalsIgnoreCase(field.getSubtype())){
						fielddefine = field.getFieldname() + " MEMO";
					}
				}
				else if ("string".equalsIgnoreCase(field.getFieldtype())){
					// A string field of width 20 named "name" becomes "name WIDESTRING(20),".
					fielddefine = field.getFieldname() + " WIDESTRING(" + field.getFieldwidth() +")";
				}
				else if ("integer".equalsIgnoreCase(field.getFieldtype())){
					fielddefine = field.getFieldname() + " INTEGER";
				}
				else if ("date".equalsIgnoreCase(field.getFieldtype())){
					fielddefine = field.getFieldname() + " DATETIME";
				}
				else if ("datetime".equalsIgnoreCase(field.getFieldtype())){
					fielddefine = field.getFieldname() + " DATETIME";
				}
				else if ("float".equalsIgnoreCase(field.getFieldtype())){
					fielddefine = field.getFieldname() + " FLOAT";
				}
				else {
					// values are sent as text, so any other type is a text column, as
					// DataSourceExecutor types an unknown column (width 100)
					fielddefine = field.getFieldname() + " WIDESTRING(100)";
				}
				// Every field line ends in a comma because the two fixed columns always follow;
				// only max_SortIndex, the last column, has none before the closing parenthesis.
				fielddefine = fielddefine + ",";
				createsql.append(fielddefine + "\n");
			}
			createsql.append("max_FieldIndex INTEGER DEFAULT 214748364,\n");
			createsql.append("max_SortIndex INTEGER DEFAULT 0\n");
			createsql.append(");\n\n");   
		 return createsql.toString();
	 }
		 
	/**
	 * The record gets a back-reference to this metadata, and putReccord moves the cursor onto it,
	 * so getReccord right after returns the new record.
	 */
	public MaxDataSourceRecordFace newRecord() {
		MaxDataSourceRecordFace record = new FieldMapRecord();
		((FieldMapRecord)record).maxMetadata = this;
		putReccord(record);
		return record;
	}
	
	/**
	 * The read cursor; adding a record moves it to the new record.
	 */
	private int recordIndex = 0;
	/**
	 * No record is stored under "0", so a reader calls nextRecord before the first getReccord.
	 */
	public boolean firstRecord() {
		recordIndex = 0;
		return true;
	}
	
	public boolean nextRecord() {
		// True means the cursor has passed the end: with two records, successive calls give 1
		// (false), 2 (false), 3 (true).
		recordIndex = recordIndex + 1;
		
		System.out.println(Integer.toString(recordIndex) + "----------------->>>>" + records.size());
		if (recordIndex > records.size())
			return true;
		return false;
	}

	public MaxDataSourceRecordFace getReccord() {
		return (MaxDataSourceRecordFace) records.get(Integer.toString(recordIndex));
		
	}

	/**
	 * The key is one past the record count, so keys run "1", "2", ... and never include "0".
	 */
	public void putReccord(MaxDataSourceRecordFace r) {
		recordIndex = records.size() + 1;
		records.put(Integer.toString(recordIndex), r);
	}

	public void clearRecords() {
		records.clear();
		recordIndex = 0;
	}

	public boolean nextField() {
		return true;
	}

	/**
	 * newField lowercases the name before storing, so a field made there is found only by passing
	 * the lowercased name; "Name" encodes to a different key than "name".
	 */
	public MaxDataSourceFieldFace getField(String fieldname) {
		if (fieldname != null && fieldname.length() > 0)
		{
			String kname = fieldname.toLowerCase();
			try {
				 kname = Base64.encodeBytes(fieldname.getBytes("UTF-8"), Base64.DONT_BREAK_LINES);
			} catch (Exception e) {
				kname = fieldname.toLowerCase();
			}
			return (MaxDataSourceFieldFace) fields.get(kname);
		}
		else
			return null;
	}

	/**
	 * A null or empty name stores nothing.
	 */
	public void putField(String fieldname, MaxDataSourceFieldFace field) {
		
		if (fieldname != null && fieldname.length() > 0)
		{
			String kname = fieldname.toLowerCase();
			try {
				 kname = Base64.encodeBytes(fieldname.getBytes("UTF-8"), Base64.DONT_BREAK_LINES);
			} catch (Exception e) {
				kname = fieldname.toLowerCase();
			}
			fields.put(kname, field);
		}
	}
	
	/**
	 * Keys the field by its own name as given, without lowercasing.
	 */
	public void putField( MaxDataSourceFieldFace field) {
		String fieldname = field.getFieldname();
		if (fieldname != null && fieldname.length() > 0)
		{
			String kname = fieldname.toLowerCase();
			try {
				 kname = Base64.encodeBytes(fieldname.getBytes("UTF-8"), Base64.DONT_BREAK_LINES);
			} catch (Exception e) {
				kname = fieldname.toLowerCase();
			}
			fields.put(kname, field);
		}
	}

	public MaxDataSourceFieldFace newField(String fieldname, String fieldtype,
			int fieldwidth, String subtype) {
		// An empty name yields null and adds no field, which is how the XML loader skips unnamed
		// fields.
		if (fieldname == null || fieldname.length() ==0)
			return null;
		fieldname = fieldname.toLowerCase();
		MaxDataSourceFieldFace field = new DataField(fieldname, fieldtype,
				fieldwidth, subtype);
		putField(fieldname, field);
		return field;
	}

	public void clearFields() {
		fields.clear();
	}

	public void clear() {
		clearRecords();
		clearFields();
	}

	/**
	 * Uses the same key derivation as putField, so the same case rule applies.
	 */
	public void removeFiled(String fieldname) {
		if (fieldname != null && fieldname.length() > 0)
		{
			String kname = fieldname.toLowerCase();
			try {
				 kname = Base64.encodeBytes(fieldname.getBytes("UTF-8"), Base64.DONT_BREAK_LINES);
			} catch (Exception e) {
				kname = fieldname.toLowerCase();
			}
			fields.remove(kname);
		}
	}
	
	/**
	 * Each record is pointed back at this metadata before it is written.
	 */
	public void outRecordData(OutputStream fout) throws Exception
	{
		FieldMapRecord rec = null;		
		Iterator values = records.values().iterator();	
		while (values.hasNext()) {
			rec = (FieldMapRecord) values.next();
			rec.maxMetadata = this;
			fout.write(rec.toRecordBytes());
		}
		return;		
	}
	
	/**
	 * Returns false with no engine, with a source that is not a UserClientSource, or with no
	 * data file name.
	 */
	public boolean loadStructureFromXml() throws Exception
	{
		if (dataSourceEngine == null)
			return false;
		if (!(dataSourceEngine.getDataSourceInfo() instanceof UserClientSource))
			return false;
		String checkFile =((UserClientSource)dataSourceEngine.getDataSourceInfo()).getUserDataFileName() ;
		if (checkFile == null)
			return false;
		// The stream is closed in the finally block even when parsing throws.
		FileInputStream flist = new FileInputStream(checkFile);
		try {
			return loadXml(flist);
		} finally {
			flist.close();
		}
	}
	
	private  boolean loadXml(InputStream in) throws Exception {
		XmlDataPacket pack = new XmlDataPacket();
		pack.loadXmlData(in);
		return  this.loadXmlPacket(pack);
	}
	
	
	
	/**
	 * Any failure, including a packet that is not an XmlDataPacket, is rethrown as the
	 * "xmldata.loaderror" message with the cause's text.
	 */
	private boolean loadXmlPacket( MaxDataPacketFace pack) throws Exception{
		try{
			XmlDataPacket xmlPack =  (XmlDataPacket) pack;
			TmaxDataPacketDocument.TmaxDataPacket xmlDataPack =  (TmaxDataPacketDocument.TmaxDataPacket) xmlPack.getXmlDataPack();
			
			TmaxFieldData xmlFieldData = xmlDataPack.getTmaxFieldData();
			
			
			
			// The current fields and records are cleared only after the field data is read, so an
			// error before this point leaves them as they were.
			this.clear();
			TmaxField[] fieldlist = xmlFieldData.getTmaxFieldArray();
            
            for (int i = 0;i<fieldlist.length;i++){
            	// Subtype is passed as null, so loaded fields are never big fields in
            	// createTable's sense.
            	this.newField(fieldlist[i].getFieldName(),
            			fieldlist[i].getFieldtype(), fieldlist[i].getFieldWidth(),null);
            }
            return true;
            
		} catch (Exception ex) {
			throw new Exception(AppConstants.max_ResMessage.getMessage("xmldata.loaderror",ex.getMessage()));
		}
	}
	
	
	private DataTable buildResultData(DataTable ds)    
    {  
            FieldMapRecord record;  
            DataTable currentDS = ds;
           	
            if (currentDS == null)  
            	currentDS = new DataTable();  
  
            // Columns follow the fields map's iteration order and use each field's stored name,
            // which is lowercase for fields made by newField.
            Iterator values = fields.values().iterator();
            MaxDataSourceFieldFace field = null;
            while (values.hasNext()) {
            	field = (MaxDataSourceFieldFace) values.next();
            	currentDS.addColumn(field.getFieldname() ); 
            }
            values = null;
            
            values = records.values().iterator();
            record = null;
            DataSetRow xrow;
            while (values.hasNext()) {            	
            	record = (FieldMapRecord) values.next();
            	xrow = currentDS.addRow();
            	Object dsData = null;  
                // DataTable columns are addressed from 1, and each value is looked up in the
                // record by column name.
                for (int i = 1; i <= currentDS.getColumnCount(); i++)  
                {  
                	dsData = record.getFieldValue(currentDS.getColumnName(i));
                    xrow.setData(i, dsData);  
                }  
            }
            
            return currentDS;  
    } 
	
	public void checkResultData() {
		if (dataSourceEngine == null)
			return; 
		// A fresh table is built each time, so the engine's result holds only the current records.
		DataTable table =new DataTable();
		table = this.buildResultData(table);
		dataSourceEngine.setResultData(table);
	}

}
