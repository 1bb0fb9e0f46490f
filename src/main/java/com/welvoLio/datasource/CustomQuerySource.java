/*
 * Gives callers the full SQL text of a custom query definition. Parameter handling is inherited,
 * and the typed definition is obtained by casting the shared base component.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxCustomQuerySource;
import com.calvevio.datasource.MaxCustomQuerySourceFace;
import com.welvoLio.components.Project;

public class CustomQuerySource extends CustomParamsSource implements MaxCustomQuerySourceFace 
{

	private TmaxCustomQuerySource getRootSource(){
		return (TmaxCustomQuerySource)this.baseComponent;
	}



    
    public CustomQuerySource() throws Exception{
        super();
    }

    

    
    public CustomQuerySource(TmaxCustomQuerySource xml_bean, Project aProject) throws Exception{
        super(xml_bean,aProject);
    }

	
	/**
	* 获得全部sql
	*/
	public String getSQL() {
	    // Returns the SQL stored in the definition as it is, with no parameter substitution here.
	    return  getRootSource().getSQL();
	}


}
