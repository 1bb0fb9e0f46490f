/*
 * Represents a user-defined client data source configured by a TmaxClientSource component, and
 * resolves that source's data file inside the project's datas folder.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxClientSource;
import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.welvoLio.components.Project;

import java.io.File;

/**
 * 用户定义的数据源
 */
public class UserClientSource2 extends RootDataSource implements com.calvevio.datasource.MaxClientSourceFace {

	private MaxMessageResources messages = AppConstants.max_ResMessage;

	TmaxClientSource datasourceInfo(){
		return (TmaxClientSource)baseComponent;
	}

	public UserClientSource2() throws Exception {
	}

	public UserClientSource2(TmaxClientSource comp, Project project) throws Exception {
	        super(comp,project);
	}

	public String getUserDataFileName() throws Exception {

		String dataFileName = datasourceInfo().getDataFileName();
		java.io.File userDataFile = new File(dataFileName);
		// Only the file name of the configured path is kept, so a configured c:/in/a.xml resolves
		// to a.xml under the project's datas folder.
		String source_path = StringHelper2.getAbstractPath(thisProject.getRealPath()+"datas")+userDataFile.getName();
		userDataFile = new File(source_path);
		if (userDataFile.exists()){
			return source_path;
		} else {
			// A missing file raises an Exception whose localized message carries the source name
			// and the searched path.
			throw new Exception(messages.getMessage("datasource.userclientsource.datafile.notfind",datasourceInfo().getName(), source_path));
		}
	}

}
