/*
 * Saves a virtual query source in its project-file XML form. _toXmlText copies the definition's
 * fields into a new element. encodeUseParams packs the preset parameters into a binary record and
 * stores it, hex-encoded, as the other-property value.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxVirQuerySource;
import com.calvevio.datasource.MaxVirQuerySourceFace;
import com.calvevio.param.MaxParamBaseFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.welvoLio.components.Project;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class VirQuerySource extends CustomQuerySource implements MaxVirQuerySourceFace {

	
	private TmaxVirQuerySource getRootSource(){
		return (TmaxVirQuerySource)this.baseComponent;
	}

    

    
    public VirQuerySource() throws Exception{
        super();
    }
    

    
    public VirQuerySource(TmaxVirQuerySource xml_bean, Project aProject) throws Exception{
    	super(xml_bean,aProject);
    }


    /**
     * 辅助写byte长度字符串
     */
    private void writeByteString(DataOutputStream s,String text) throws Exception{
    	int cbStr=text.length();
    	byte[] bStr=text.getBytes("utf-8");
    	// writeByte keeps only the low eight bits of the count, so the prefix is one byte.
    	s.writeByte(cbStr);
    	s.write(bStr);
    }

    /**
     * 辅助写long长度字符串
     */
    private void writeLongString(DataOutputStream s,String text) throws Exception{
    	// A fixed 0x0C marker byte comes before the four-byte length.
    	s.writeByte(0x0C);
    	byte[] bStr=text.getBytes("utf-8");
    	int cbStr=bStr.length;
    	// 长度按低字节在前、高字节在后的顺序写出
    	int high = cbStr/256;
    	int low = cbStr-high*256;
    	// For example, a 300-byte text gives high 1 and low 44, which are written as 2C 01 00 00
    	// before the bytes.
    	s.writeByte(low);
    	s.writeByte(high);
    	s.writeByte(0);
    	s.writeByte(0);
    	s.write(bStr);
    }
    
	/**
     * 设置预置参数,用于虚查询
	 */
    private String encodeUseParams() throws Exception{
    	ByteArrayOutputStream ba = new ByteArrayOutputStream();
    	DataOutputStream s = new DataOutputStream(ba);
	writeByteString(s,"UseParams");
    	MaxParamBaseFace[] params=this.getParamArray();
    	if(params==null || params.length<=0){
    		// 没有参数时返回固定的空参数编码
    	String str ="09557365506172616D7301001044657369676E536F75726365446573630A00000000";
        return str;
    	}
    	s.writeByte(0x01);
    	
    	for(int i=0;i<params.length;i++){
			// Each parameter's long string sits between a 0x01 lead byte and a 0x00 trailing byte.
			s.writeByte(0x01);
    		String value="";
        	// A parameter marked not editable is written with an empty value.
        	if(params[i].isNotEdit()==false){
    			value=params[i].getValue(false,null);
    		}
     writeLongString(s,"Param=\""+params[i].getName()+"\" value=\""+value+"\"");
    		
    		s.writeByte(0x00);	
    	}
    	// A final 0x00 closes the list that the 0x01 above opened.
    	s.writeByte(0x00);
    	
    	return StringHelper2.encodeHex(ba.toByteArray());
    }
	
    
    
    /**
     * 将结构转化为在项目文件中的保存格式
     */
    protected void _toXmlText(StringBuffer buf, Object requestObj){

		XmlOptions theOptions = new XmlOptions();
		TmaxVirQuerySource virSource = TmaxVirQuerySource.Factory.newInstance();
		

		virSource.setDescriptionText(this.getRootSource().getDescriptionText());
		virSource.setDisplayName(this.getRootSource().getDisplayName());
		virSource.setMaster(this.getRootSource().getMaster());
		virSource.setMasterFieldsDetailIndexName(this.getRootSource().getMasterFieldsDetailIndexName());
		virSource.setMasterFieldsIndexName(this.getRootSource().getMasterFieldsIndexName());		

		// With an instance ID, the saved name is the base name with the ID appended, so "Orders"
		// and "2" give "Orders2". UseName keeps the base name.
		if(this.getInstanceID()!=null){
			virSource.setInstanceID(this.getInstanceID());
			virSource.setName(this.getRootSource().getName()+this.getInstanceID());
		}else{
			virSource.setName(this.getRootSource().getName());
		}
		
		
		// If encoding throws, the property is saved as an empty string so the element is still
		// written.
		try{
			virSource.setOtherProp(encodeUseParams());
		}catch(Exception e){
			virSource.setOtherProp("");
		}

		virSource.setSQL(this.getRootSource().getSQL());
		virSource.setUseName(this.getRootSource().getName());
		virSource.setControlSource(this.getRootSource().getControlSource());


		
		// The element is written under the synthetic root TmaxVirQuerySource in UTF-8, and
		// setSaveOuter keeps the outer element in the text.
		theOptions.setSaveSyntheticDocumentElement(XmlBeans.getQName("","TmaxVirQuerySource"));
        theOptions.setSaveOuter();
        theOptions.setCharacterEncoding("utf-8");

        String str = virSource.xmlText(theOptions);
        
        buf.append(str);
        
		// Each saved source ends with a line separator, so consecutive sources end up on separate
		// lines.
		buf.append(AppConstants.LINE_SEPARATOR);	
    }

}
