/*
 * Reads a database name from its definition and resolves that name to a connection configuration.
 * The lookup goes through the application-wide project configuration.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxDBDataSource;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.datasource.MaxDBDataSourceFace;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.Project;

public class DBDataSource extends RootDataSource implements MaxDBDataSourceFace 
{

	private TmaxDBDataSource getRootSource(){
		return (TmaxDBDataSource)this.baseComponent;
	}


    
    public DBDataSource() throws Exception{
        super();
    }
    

    
    public DBDataSource(TmaxDBDataSource xml_bean, Project aProject) throws Exception{
        super(xml_bean,aProject);
    }

	
	/**
	* 数据库名称
	*/
	public String getDataBase() {
		return getRootSource().getDataBase();
	}


	/**
	* 获得数据库连接配置
	*/
	public MaxDBConnectionConfigFace getDBConnectionConfig() throws Exception {
	
	    String db = getDataBase();
	
	    // The name is resolved again on each call, with no caching in this class. What comes back
	    // for a name that is not configured depends on the shared configuration lookup.
	    return AppConstants.maxProjectsConfig.getDBConnectionConfig(db);
	}
}
