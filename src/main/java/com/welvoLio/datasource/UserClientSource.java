/*
 * Finds the file that holds a user-client source's data. It joins the project's "datas" folder
 * with the file name from the definition and checks that the file exists, throwing a localized
 * error if it does not.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxUserClientSource;
import com.calvevio.datasource.MaxUserClientSourceFace;
import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.welvoLio.components.Project;

import java.io.File;

public class UserClientSource extends RootDataSource implements MaxUserClientSourceFace 
{

    /**
     * Message bundle used to build the missing-file error.
     */
    private MaxMessageResources messages = AppConstants.max_ResMessage;

	private TmaxUserClientSource getRootSource(){
		return (TmaxUserClientSource)this.baseComponent;
	}
	

    
    public UserClientSource() throws Exception{
        super();
    }
    

    
    public UserClientSource(TmaxUserClientSource xml_bean, Project aProject) throws Exception{
        super(xml_bean,aProject);
    }


    public String getUserDataFileName() throws Exception {
        // The project path plus "datas" goes through getAbstractPath. The user data name is then
        // appended straight to that result, with no separator added here.
        String fName = StringHelper2.getAbstractPath( thisProject.getRealPath() +"datas")+ getRootSource().getUserData(); 
        File f = new File(fName);

        if(f.exists()==false){
            // The message gets the source name and then the configured file name as its two
            // arguments.
            throw new Exception(
                    messages.getMessage("datasource.userclientsource.datafile.notfind", getRootSource().getName(), getRootSource().getUserData()));
        }

        return fName;
    }
}
