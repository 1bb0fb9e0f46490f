/*
 * Finds a named entry in a directory of data sources and returns it only when that entry is a root
 * data source.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxDataSourceList;
import com.calvevio.MaxBaseComponentFace;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.welvoLio.components.Project;

public class DataSourceList extends DataSourceDirectory implements MaxDataSourceListFace {

	TmaxDataSourceList datasourceList(){
		return (TmaxDataSourceList)this.baseComponent;
	}
	
    public DataSourceList() throws Exception{
        super();
    }
    
    
    public DataSourceList(TmaxDataSourceList rootDS,  Project aProject) throws Exception{
        super(rootDS,aProject);
    }

	
	public MaxRootDataSourceFace findDataSource(String sourceName) throws Exception {
		// A null or empty name returns null before the directory is searched.
		if(sourceName==null || sourceName.length()<=0) return null;
		
		MaxBaseComponentFace f = findItem(sourceName);
		// If no entry is found, or the entry is some other kind of component, the method returns
		// null instead of throwing. Exceptions can only come from findItem.
		if(f instanceof MaxRootDataSourceFace) return (MaxRootDataSourceFace)f;
		
		return null;
	}

}
