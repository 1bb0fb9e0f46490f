/*
 * Wraps a stored-procedure data source. Its SQL text is just the procedure name, and its preset
 * parameters are read from an extra property keyed "UseParams".
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxProcedureSource;
import com.calvevio.datasource.MaxProcedureSourceFace;
import com.welvoLio.components.Project;

public class ProcedureSource extends CustomParamsSource implements MaxProcedureSourceFace 
{
	
	private TmaxProcedureSource getRootSource(){
		return (TmaxProcedureSource)this.baseComponent;
	}
	
    
    public ProcedureSource() throws Exception{
        super();
    }

    
    public ProcedureSource(TmaxProcedureSource xml_bean, Project aProject) throws Exception{
        super(xml_bean,aProject);
    }

	
	
	/**
	* 获得预置参数字符串数组
	*/
	public String[] getUseParamsString() {
	    // The stored value is cast to a string array, so a property of any other type throws
	    // ClassCastException, while null passes through.
	    return (String[])  getOtherProp("UseParams");
	}


	/**
	* 获得存储过程
	*/
	public String getProcedureName() {
		return getRootSource().getProcedureName();
	}

	/**
	* 获得全部sql
	*/
	public String getSQL() {
	    // Callers asking for SQL get only the procedure name, with no call syntax or parameters
	    // added.
	    return  getProcedureName();
	}

}
