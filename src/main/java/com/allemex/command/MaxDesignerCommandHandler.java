/*
 * Receives commands from the designer client, checks login, and routes each command by name to a
 * handler that works on the same command object. doMaxDesignerCommand builds a designer factory,
 * which is either the class named in the projects configuration or the default one. It asks that
 * factory to check the login, then compares the command string against a fixed set of names,
 * ignoring case; any name not in the set goes to the factory. Handlers share global state: the
 * projects configuration in AppConstants, the ProjectManager singleton, the report history manager
 * and the shared data-file map. Most handlers read their inputs first, then call clearCommandData,
 * and only then write NeedReLogin, result values, file data, the result flag and a message.
 */
package com.allemex.command;

import com.garlevik.Base64;
import com.maxcontrol.maxproject.TmaxQuerySource;
import com.maxcontrol.maxviewparam.TMaxViewParam;
import com.maxcontrol.maxviewparam.TmaxViewParamsDocument;
import com.maxolap.info.MaxOLAPInfoFace;
import com.maxolap.info.MaxOLAPInfoListFace;
import com.calvevio.MaxProjectFace;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.config.MaxProjectConfigFace;
import com.prilafen.ProjectsConfigManager;
import com.calvevio.config.MaxProjectsConfigFace;
import com.calvevio.config.MaxReportHistoryConfigFace;
import com.calvevio.config.MaxReportServerFace;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.designer.MaxCommandParamFace;
import com.calvevio.designer.MaxDesignerCommandFace;
import com.calvevio.designer.MaxDesignerFactory;
import com.calvevio.history.MaxHistoryFace;
import com.calvevio.history.MaxHistoryManagerFace;
import com.calvevio.param.MaxDefParamFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.report.MaxReportInfoListFace;
import com.calvevio.submitdata.MaxSubmitDataControl;
import com.calvevio.util.MaxMessageResources;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConfig;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.report.engine.ReportEngine;
import com.elriLix.export.DataSourceEngine;
import com.elriLix.export.ReportDataFiles;
import com.welvoLio.components.ProjectManager;
import com.bravidor.control.ControlConfig;
import com.calvevio.history.impl.ReportHistoryManager;
import com.welvoLio.datasource.QuerySource;
import com.app.submit.SubmitDataLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The only field is the shared message bundle, so a handler can serve any number of requests; each
 * dispatch builds a new factory rather than keeping one.
 */
public class MaxDesignerCommandHandler
{
    /*
     *  国际化资源
     */
    private MaxMessageResources messages = AppConstants.max_ResMessage;
    /*
     *  MAXDesigner 设计端命令 业务对象 工厂类
     */
    private MaxDesignerFactory createDesignerFactory()
    {
        // The class name is read from the shared projects configuration on every call and is not
        // cached, so each command uses whatever name the configuration holds at that moment.
        String designerFactoryClassName = AppConstants.maxProjectsConfig.
                getDesignerCommandClassName();
        // A null or empty name skips reflection and goes straight to the default factory below.
        if (designerFactoryClassName != null &&
            designerFactoryClassName.length() > 0)
        {
            try
            {
                // The class must have a public no-argument constructor. A missing class, a failed
                // constructor, or a class that is not a MaxDesignerFactory (ClassCastException) is
                // caught by the empty handler, and the code falls through to the default factory.
                Class handlerClass = Class.forName(designerFactoryClassName);
                return (MaxDesignerFactory) handlerClass.newInstance();
            }
            catch (Exception ee)
            {

            }
        }
        // Fallback used when no class is configured or when the configured one cannot be loaded or
        // cast, so dispatch always has a factory.
        return new MaxDesignerFactory();
    }

    /*
     *  提交数据 业务对象
     */
    private MaxSubmitDataControl createSubmitDataControl()
    {
        // Works like the factory lookup above, except that it returns null instead of a default;
        // submitReportData turns that null into an error reply.
        String submitClassName = AppConstants.maxProjectsConfig.getSubmitClassName();
        if (submitClassName != null && submitClassName.length() > 0)
        {
            try
            {
                Class handlerClass = Class.forName(submitClassName);
                // Any reflection failure or wrong type is swallowed here, so the caller sees the
                // same null as for an unconfigured name.
                return (MaxSubmitDataControl) handlerClass.newInstance();
            }
            catch (Exception ee)
            {
            }
        }

        return null;
    }


    /*
     * 检查登陆是否成功：每个命令都交给工厂检查，客户端不能跳过
     */
    private boolean checkLogin(MaxDesignerFactory maxDesignerFactory,
                               MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        // Every dispatched command, including the version query, passes through this check. When
        // it returns false, doMaxDesignerCommand returns before any handler runs, so whatever the
        // factory left in the command is the reply.
        return maxDesignerFactory.checkUserLogin(maxDesignerCommand);
    }

    /*
     * 执行命令
     */
    public void doMaxDesignerCommand(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        // Only null is rejected. An empty string matches none of the names below and is handed to
        // the factory's own doMaxDesignerCommand.
        String command = maxDesignerCommand.getCommand();
        if (command == null)
        {
            throw new Exception("command is empty");
        }
        // A new factory per request, which picks up the configured class name as it stands now.
        MaxDesignerFactory maxDesignerFactory = createDesignerFactory();

        // Login is checked before any command name is compared, so an unauthenticated request
        // reaches neither the built-in handlers nor the factory's own commands.
        if (!this.checkLogin(maxDesignerFactory, maxDesignerCommand))
        {
            return;
        }

        // Matching ignores case, so "$GET_SERVERVERSIOIN" also hits this branch. The literal
        // strings, spellings such as "Versioin" and "refesh" included, are what requests must
        // carry; changing one here changes which requests match.
        if (command.equalsIgnoreCase("$get_ServerVersioin"))
        {
            this.getServerVersion(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$get_ServerRealPath"))
        {
            this.getServerRealPath(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$get_ProjectsList"))
        {
            this.getProjectList(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$Deploy_Project"))
        {
            this.deployProject(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$delete_Project"))
        {
            this.deleteProject(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$get_ProjectInfo"))
        {
            this.getProjectInfo(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$Update_Project"))
        {
            this.updateProject(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$reload_Project"))
        {
            this.reloadProject(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$config_Project"))
        {
            this.configProject(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$Export_Project"))
        {
            this.exportProject(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$get_ReportLinkData"))
        {
            this.getLinkReportData(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$submit_ReportSubmitData"))
        {
            this.submitReportData(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$rundatasource_atserver"))
        {
            this.runDataSourceAtServer(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$check_DataSourceParams"))
        {
           this.checkDataSourceParams(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$refesh_DataSource"))
        {
           this.refreshDataSource(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$getdatasource_thread"))
        {
           this.getDataSourceThread(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase(
                "$getdatasource_thread_history"))
        {
           this.getDataSourceThreadHistory(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$getolap_cub"))
        {
        this.getOlapCub(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$getdatabase_info"))
        {
        this.getDatabaseInfo(maxDesignerCommand);
        }
        else if(command.equalsIgnoreCase("$updatedatabase_info"))
        {
        this.updateDatabaseInfo(maxDesignerCommand);
        }
        else if (command.equalsIgnoreCase("$checkviewupdate_data"))
        {
         this.checkViewUpdateData(maxDesignerCommand);
        }
        else if(command.equalsIgnoreCase("$run_GridReport"))
        {
        this.runGridReport(maxDesignerCommand);
        }
        else if(command.equalsIgnoreCase("$export_GridReport"))
        {
        this.exportGridReport(maxDesignerCommand);
        }
        else if(command.equalsIgnoreCase("$Update_MaxLic"))
        {
        this.updateMaxLic(maxDesignerCommand);
        }
        else if(command.equalsIgnoreCase("$Run_MaxLic"))
        {
        this.runMaxLic(maxDesignerCommand);
        }
        else
        {
            // Any command name not listed above goes to the factory, so a configured factory
            // subclass can handle extra commands.
            maxDesignerFactory.doMaxDesignerCommand(maxDesignerCommand);
        }

    }

    /*
     *  任何时候都可以登陆
     */
    private boolean alwaysAllow(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        // Returns true unconditionally, so the early-return guards that call it at the top of
        // handlers never return.
        return true;
    }

    private void getServerVersion(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        // The reply replaces the request: data is cleared first, then only the version fields and
        // the message are written.
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
        maxDesignerCommand.setCommandParamValue("Server_Version",
                                                AppConstants.
                                                Server_Version);
        maxDesignerCommand.setCommandResult(true);
        // The message joins two resource strings: a generic success text followed by the
        // server-info text formatted with the version value.
        maxDesignerCommand.setCommandMessage(true, messages.getMessage("maxcommand.command.sucess") + messages.getMessage("reportserver.serverinfo", AppConstants.Server_Version));


    }

    private void getLinkReportData(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        // Both names are read before any lookup, because the failure paths below clear command
        // data and still need them for the message.
        String linkReport_ProjectName = (String) maxDesignerCommand.
                                        getCommandParamValue(
                "linkreport_ProjectName");
        String linkReport_ReportName = (String) maxDesignerCommand.
                                       getCommandParamValue(
                "linkreport_ReportName");

        MaxReportInfoFace reportInfo = null;
        MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();
        MaxProjectFace projectFace = null;
        MaxReportInfoListFace reportInfoListFace = null;
        try
        {
            // If the named project cannot be resolved, for example when getProject fails or
            // returns null and the next call throws, the catch below searches every project by
            // report name. If the project resolves but findReportInfo just returns null, no search
            // is made.
            projectFace = projectsManager.getProject(linkReport_ProjectName);
            reportInfoListFace = projectFace.getReportInfoList();
            reportInfo = reportInfoListFace.findReportInfo(
                    linkReport_ReportName);
        }
        catch (Exception ee)
        {

            try
            {
                MaxProjectFace[] projectFaceArray = projectsManager.
                                                    getProjectArray();
                // Projects are scanned in array order and the first project holding a report of
                // that name wins, so two projects with the same report name resolve to whichever
                // comes first.
                for (int i = 0; i < projectFaceArray.length; i++)
                {
                    projectFace = projectFaceArray[i];
                    reportInfoListFace = projectFace.getReportInfoList();
                    reportInfo = reportInfoListFace.findReportInfo(
                            linkReport_ReportName);
                    if (reportInfo != null)
                    {
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                // An exception partway through the scan discards any partial match, and the method
                // goes on to the not-found reply below.
                reportInfo = null;
            }
        }

        // The not-found reply names both the requested project and report, even when the search
        // covered all projects.
        if (reportInfo == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            String callerMessage = messages.getMessage(
                    "linkreport.cannot.find.report",
                    linkReport_ProjectName, linkReport_ReportName);
            maxDesignerCommand.setCommandMessage(true, callerMessage);
            return;
        }
        MaxCommandParamFace[] maxCommandParamArray = maxDesignerCommand.
                                                     getCommandParamArray();
        // The engine is built before the parameter loop, so every request parameter can be passed
        // to it before execReportEngine runs.
        ReportEngine reportEngine = new ReportEngine(reportInfo);
        try
        {
            if (maxCommandParamArray != null)
            {
                for (int i = 0; i < maxCommandParamArray.length; i++)
                {
                    String paramNameString = maxCommandParamArray[i].
                                             getParamName();
                    if (paramNameString == null)
                    {
                        continue;
                    }
                    // The prefix test ignores case but passes the original name on. For example,
                    // "Report_Control_Page" becomes a control parameter, while "year" becomes a
                    // report parameter through setParamValue.
                    if (paramNameString.toLowerCase().startsWith(
                            "report_control_"))
                    {
                        reportEngine.addControlParam(paramNameString,
                                                     maxCommandParamArray[i].
                                                     getParamValue());
                    }
                    else
                    {
                        //防止参数冲突
                        if (!paramNameString.equalsIgnoreCase(
                                "linkreport_ProjectName") &&
                            !paramNameString.equalsIgnoreCase(
                                    "linkreport_ReportName"))
                        {
                            // The two lookup keys are left out so they are not set as report
                            // parameters; every other non-control parameter, including
                            // NeedReLogin-style names, is passed through.
                            reportEngine.setParamValue(maxCommandParamArray[i].
                                    getParamName(), maxCommandParamArray[i].getParamValue());
                        }
                    }
                }
            }
            reportEngine.caller = reportEngine;
            // Runs the report with all parameters applied; its output is read below through
            // getResultData.
            reportEngine.execReportEngine();
        }
        catch (Exception ee)
        {

            // This failure branch records the error on the command and on the engine but does not
            // return, so the block below runs in both the success and the failure case.
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            String callerMessage = messages.getMessage("reportengine.exec.error",
                    linkReport_ProjectName, linkReport_ReportName,
                    ee.getMessage());
            maxDesignerCommand.setCommandMessage(true, callerMessage);
            reportEngine.setErrorMessage(ee);
            ee.printStackTrace();
        }


        // Replaces all command data with the engine's result bytes under "linkreport_Result" and
        // sets the result flag to true.
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.addFileData("linkreport_Result",
                                       reportEngine.getResultData().
                                       toByteArray());
        maxDesignerCommand.setCommandResult(true);


    }

    private void getServerRealPath(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        maxDesignerCommand.clearCommandData();
        // Returns the configured real web path as is; deployProject resolves relative project
        // paths against the same value.
        maxDesignerCommand.setCommandParamValue("Server_RealPath",
                                                AppConfig.Max_REAL__WEB_PATH);
        maxDesignerCommand.setCommandResult(true);
        maxDesignerCommand.setCommandMessage(false, "成功获取服务器路径。");

    }

    private void getProjectList(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
        // The project list is built by hand as an XML string whose declaration says UTF-8, which
        // matches the getBytes encoding used when it is attached.
        StringBuffer xml = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        xml.append("<MaxProjectList>");

        MaxProjectsManagerFace projectsManager = ProjectManager.
                                                 getInstance();
        try
        {
            MaxProjectFace[] maxprojects = projectsManager.getProjectArray();
            MaxProjectFace maxproject = null;
            for (int i = 0; i < maxprojects.length; i++)
            {
                // Each project becomes one empty element. For example, a project "sales" yields
                // <MaxProject Name="sales" DisplayName="..." Path="..." Description.Text="..."
                // Enable="true" />; values are appended as returned by the project.
                maxproject = maxprojects[i];

                xml.append("<MaxProject Name=\"");
                xml.append(maxproject.getName());
                xml.append("\" DisplayName=\"");
                xml.append(maxproject.getDisplayname());
                xml.append(
                        "\" Path=\"");
                xml.append(maxproject.getPath());
                xml.append(
                        "\" Description.Text=\"");
                // Only the description passes through StringHelper2.ChangeStringToWindows; the
                // other attribute values are written unchanged.
                xml.append(
                        StringHelper2.ChangeStringToWindows(maxproject.getDescriptiontext()));
                xml.append("\" ");
                xml.append("Enable=\"");
                xml.append(String.valueOf(
                        maxproject.getEnable()));
                xml.append(

                        "\" />");


            }
        }
        catch (Exception ee)
        {

        }
        // Exceptions while reading projects are swallowed, but the closing tag is still appended
        // and the command still reports success with whatever was listed.
        xml.append("</MaxProjectList>");
        maxDesignerCommand.addFileData("ProjectList",
                                       xml.toString().getBytes("utf-8"));
        maxDesignerCommand.setCommandResult(true);
        maxDesignerCommand.setCommandMessage(false, "成功,获取项目列表");

    }

    private void deployProject(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        // The casts and intValue/booleanValue calls run before anything else. A missing PathType
        // or LocalProject fails by unboxing null, and the exception reaches the caller with no
        // reply set.
        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("ProjectName"));
        int pathType = ( (Integer) maxDesignerCommand.
                        getCommandParamValue("PathType")).intValue();
        String webPath = (String) maxDesignerCommand.
                         getCommandParamValue("WebPath");
        boolean localProject = ( (Boolean) maxDesignerCommand.
                                getCommandParamValue("LocalProject")).
                               booleanValue();


        MaxProjectsManagerFace projectsManager = ProjectManager.
                                                 getInstance();
        MaxProjectFace projectFace = null;
        try
        {
            // A lookup exception is treated the same as "not deployed", so deployment goes ahead.
            projectFace = projectsManager.getProject(projectName);
        }
        catch (Exception eee)
        {

        }

        // A name that is already deployed is refused. The reply describes the existing project's
        // name, display name and real path, and the configuration is left untouched.
        if (projectFace != null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true,
                    messages.getMessage("maxcommand.deploy.project.exists")+
                    messages.getMessage("maxcommand.deploy.project.message",
                                 projectFace.getName(), projectFace.getDisplayname(),
                                 projectFace.getRealPath()));
            return;
        }

        if (localProject)
        {
            String pathname = "";
            // PathType 0 uses WebPath as the full target directory. Any other value appends
            // WebPath to the real web path with no separator added: "/srv/web/" + "deploy/p1"
            // gives "/srv/web/deploy/p1".
            if (pathType == 0)
            {
                pathname = webPath;
            }
            else
            {
                pathname = AppConfig.Max_REAL__WEB_PATH + webPath;
            }
            // 上传的项目只解压到 Web 目录之内
            if (!(new File(pathname).getCanonicalPath() + File.separator).startsWith(
                    new File(AppConfig.Max_REAL__WEB_PATH).getCanonicalPath() + File.separator))
            {
                // Both sides are canonicalized and end in a separator, so ".." segments are
                // resolved and a sibling such as "/srv/web2" does not pass as "/srv/web". The root
                // itself passes, because "/srv/web/" starts with "/srv/web/".
                throw new Exception("invalid path: " + webPath);
            }

            File localF = new File(pathname);
            if (!localF.exists())
            {
                // Creates the target and any missing parents; the boolean result of mkdirs is not
                // checked.
                localF.mkdirs();
            }

            try
            {
                // Unpacks the uploaded zip data stored under the project name into the resolved
                // directory.
                maxDesignerCommand.unZipFileData(projectName, pathname);

            }
            catch (Exception ex)
            {
                // 解压失败时不登记项目
                throw ex;
            }
        }

        // Non-local deployments skip the path check and extraction entirely and only register the
        // project below.
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);


        // The new entry stores the raw WebPath together with PathType, not the resolved pathname,
        // so the path is resolved again from those two values when the project is loaded.
        MaxProjectConfigFace newprojectConfig = AppConstants.maxProjectsConfig.
                                                addNewProjectConfig();
        newprojectConfig.setEnable(true);
        newprojectConfig.setName(projectName);
        newprojectConfig.setPath(webPath);
        newprojectConfig.setPathType(pathType);

        // The configuration is saved before loadProject. If loading throws, the entry is already
        // saved and the exception reaches the caller.
        AppConstants.maxProjectsConfig.saveProjectsConfig();
        projectFace = projectsManager.loadProject(newprojectConfig);
        maxDesignerCommand.setCommandResult(true);
        // The success message is filled from the project as loaded, so the real path shown is the
        // one the project manager resolved.
        maxDesignerCommand.setCommandMessage(true,messages.getMessage("maxcommand.deploy.project.sucess")+
                                             messages.getMessage("maxcommand.deploy.project.message",
                                              projectFace.getName(), projectFace.getDisplayname(),
                                              projectFace.getRealPath()));

    }

    private void deleteProject(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        // The name is read before clearCommandData, which runs before the configuration is
        // touched.
        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("ProjectName"));
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);

        // This handler only edits the configuration. It makes no call on the projects manager and
        // touches no files.
        boolean isRemove = AppConstants.maxProjectsConfig.removeProjectConfig(projectName);
        if (isRemove)
        {
            // The configuration is saved only when an entry was actually removed; an unknown name
            // leaves the file unchanged and gives a failure message.
            AppConstants.maxProjectsConfig.saveProjectsConfig();
            maxDesignerCommand.setCommandResult(true);
            maxDesignerCommand.setCommandMessage(true, messages.getMessage("maxcommand.deploy.project.remove.sucess"));

        }
        else
        {
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true, messages.getMessage("maxcommand.deploy.project.remove.error"));
        }

    }

    private void updateDatabaseInfo(MaxDesignerCommandFace maxDesignerCommand) throws Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        // Every field is read before clearing. MaxConn, MinConn and QueryTimeOut are unboxed here,
        // so a missing one throws before any change is made.
        String DataBaseName = ( (String) maxDesignerCommand.
                                getCommandParamValue("DataBaseName"));
        String Driver = ( (String) maxDesignerCommand.
                          getCommandParamValue("Driver"));
        String URL = ( (String) maxDesignerCommand.
                         getCommandParamValue("URL"));
        String User = ( (String) maxDesignerCommand.
                        getCommandParamValue("User"));
        String Password = ( (String) maxDesignerCommand.
                            getCommandParamValue("Password"));
        int MaxConn = ( (Integer) maxDesignerCommand.
                        getCommandParamValue("MaxConn")).intValue();
        int MinConn = ( (Integer) maxDesignerCommand.
                        getCommandParamValue("MinConn")).intValue();
        String ClassName = ( (String) maxDesignerCommand.
                             getCommandParamValue("ClassName"));
        String ResultsetEncoding = ( (String) maxDesignerCommand.
                                     getCommandParamValue(
                "ResultsetEncoding"));
        int QueryTimeOut = ( (Integer) maxDesignerCommand.
                            getCommandParamValue("QueryTimeOut")).intValue();
        String SQLEncoding = ( (String) maxDesignerCommand.
                               getCommandParamValue("SQLEncoding"));
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin",
                                                Boolean.FALSE);
        // Insert-or-update keyed by DataBaseName. A missing pool gets a new entry named after it;
        // an existing one is changed in place.
        MaxDBConnectionConfigFace config = AppConstants.maxProjectsConfig.
                                           getDBConnectionConfig(
                DataBaseName);


        if (config == null)
        {
            config = AppConstants.maxProjectsConfig.addNewDBConnectionConfig();
            config.setPoolName(DataBaseName);
        }
        // Each field is overwritten from the request, so a field the client omitted is set to null
        // and not kept.
        config.setDriver(Driver);
        config.setURL(URL);
        config.setUser(User);
        config.setPassword(Password);
        config.setMaxConn(MaxConn);
        config.setMinConn(MinConn);
        config.setConnectionClassName(ClassName);
        config.setResultsetEncoding(ResultsetEncoding);
        config.setQueryTimeOut(QueryTimeOut);
        config.setSQLEncoding(SQLEncoding);

        // Saves the whole projects configuration. Success sets no message, only the result flag.
        AppConstants.maxProjectsConfig.saveProjectsConfig();
        maxDesignerCommand.setCommandResult(true);
    }


    private void getDatabaseInfo(MaxDesignerCommandFace maxDesignerCommand) throws Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        // The local called projectName actually holds the "DataBaseName" parameter and is used as
        // the connection pool name.
        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("DataBaseName"));
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
        MaxDBConnectionConfigFace config = AppConstants.maxProjectsConfig.
                                           getDBConnectionConfig(projectName);

        if (config != null)
        {
            maxDesignerCommand.setCommandResult(true);
            // Returns every stored field, including the password, under the same parameter names
            // that updateDatabaseInfo reads, so a client can read, edit and send them back.
            maxDesignerCommand.setCommandParamValue("Driver",
                                                    config.getDriver());
            maxDesignerCommand.setCommandParamValue("URL", config.getURL());
            maxDesignerCommand.setCommandParamValue("User", config.getUser());
            maxDesignerCommand.setCommandParamValue("Password",
                                                    config.getPassword());
            // Integer fields are boxed to match the Integer casts on the update side.
            maxDesignerCommand.setCommandParamValue("MaxConn",
                    Integer.valueOf(config.getMaxConn()));
            maxDesignerCommand.setCommandParamValue("MinConn",
                    Integer.valueOf(config.getMinConn()));
            maxDesignerCommand.setCommandParamValue("ClassName",
                                                    config.
                                                    getConnectionClassName());
            maxDesignerCommand.setCommandParamValue("ResultsetEncoding",
                                                    config.
                                                    getResultsetEncoding());
            maxDesignerCommand.setCommandParamValue("QueryTimeOut",
                    Integer.valueOf(config.getQueryTimeOut()));
            maxDesignerCommand.setCommandParamValue("SQLEncoding",
                                                    config.getSQLEncoding());

        }
        else
        {
            // An unknown pool gives a false result with no message and no fields.
            maxDesignerCommand.setCommandResult(false);
        }

    }


    private void getProjectInfo(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("ProjectName"));

        MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();
        MaxProjectFace maxproject = null;
        try
        {
            // Lookup exceptions are swallowed and count as "not deployed", which leads to the
            // suggested-default branch below.
            maxproject = projectsManager.getProject(projectName);
        }
        catch (Exception eee)
        {

        }

        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);

        if (maxproject != null)
        {
            maxDesignerCommand.setCommandResult(true);
            // For a deployed project, returns the same fields that deployProject accepts (name,
            // path type and path), and the message includes the resolved real path.
            maxDesignerCommand.setCommandParamValue("ProjectName",
                                                    maxproject.getName());
            maxDesignerCommand.setCommandParamValue("DisplayName",
                                                    maxproject.getDisplayname());
            maxDesignerCommand.setCommandParamValue("ProjectPathType",
                    Integer.valueOf(maxproject.getPathType()));
            maxDesignerCommand.setCommandParamValue("ProjectPath",
                                                    maxproject.getPath());
            maxDesignerCommand.setCommandMessage(false,messages.getMessage("maxcommand.deploy.project.message",
                    maxproject.getName(), maxproject.getDisplayname(),
                    maxproject.getRealPath()));
            return;
        }

        // For an unknown project, suggests a deployment path built as separator + "deploy" +
        // separator + name, for example "/deploy/sales" on a system using "/", and then passes it
        // through StringHelper2.getAbstractPath.
        String defaultPath = new StringBuffer(File.separator).append("deploy"). append(File.separator).
                             append(projectName).toString();
        defaultPath = StringHelper2.getAbstractPath(defaultPath);
        maxDesignerCommand.setCommandParamValue("ProjectPath", defaultPath);
        // The suggested path type 1 means "relative to the real web path" in deployProject,
        // because only 0 is treated as a full path there.
        maxDesignerCommand.setCommandParamValue("ProjectPathType",
                                                Integer.valueOf(1));
        // The result is false, but the suggested path and type are still returned so the client
        // can offer them for a new deployment.
        maxDesignerCommand.setCommandResult(false);
        maxDesignerCommand.setCommandMessage(false,messages.getMessage("maxcommand.deploy.project.get.error",
                                             projectName));
    }

    private void updateProject(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("ProjectName"));

        MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();
        MaxProjectFace maxproject = null;
        try
        {
            maxproject = projectsManager.getProject(projectName);
        }
        catch (Exception eee)
        {
        }

        // Updates apply only to deployed projects; an unknown name returns the same get.error
        // message as getProjectInfo.
        if (maxproject == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(false,
                    messages.getMessage("maxcommand.deploy.project.get.error", projectName));
            return;
        }

        // Unpacks into the project's resolved real path and creates it first if it is missing.
        // This handler does not reload the project.
        String pathname = maxproject.getRealPath();
        File localF = new File(pathname);
        if (!localF.exists())
        {
            localF.mkdirs();
        }
        try
        {
            maxDesignerCommand.unZipFileData(projectName, pathname);

        }
        catch (Exception ex)
        {
            // An unzip failure is reported as a false result with the exception's message, not
            // thrown.
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true, ex.getMessage());
            return;
        }
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
        maxDesignerCommand.setCommandResult(true);
        maxDesignerCommand.setCommandMessage(true,messages.getMessage("maxcommand.deploy.project.update.sucess")+
                                             messages.getMessage("maxcommand.deploy.project.message",
                                             maxproject.getName(), maxproject.getDisplayname(),
                                             maxproject.getRealPath()));


    }


    private void configProject(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }

        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("ProjectName"));
        // DoType is unboxed before the try block, so a missing value throws to the caller and is
        // not reported as a false result.
        int DoType = ( (Integer) maxDesignerCommand.
                      getCommandParamValue("DoType")).intValue();
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin",
                Boolean.FALSE);

        MaxProjectsManagerFace projectsManager = ProjectManager.
                                                 getInstance();
        MaxProjectFace maxproject = null;
        try
        {
            maxproject = projectsManager.getProject(projectName);
            // A null lookup result is turned into an exception, so it ends up in the same false
            // reply as an unknown DoType.
            if (maxproject == null)
            {
                throw new Exception("不存在的项目：" + projectName);
            }
            // 1 enables and 2 disables through the projects manager by name; 3 calls reloadProject
            // on the project object. Any other value throws.
            if (DoType == 1)
            {
                projectsManager.setProjectEnable(projectName, true);
            }
            else if (DoType == 2)
            {
                projectsManager.setProjectEnable(projectName, false);
            }
            else if (DoType == 3)
            {
                maxproject.reloadProject();
            }
            else
            {
                throw new Exception("不可识别的命令:" + String.valueOf(DoType));
            }
            maxDesignerCommand.setCommandResult(true);
        }
        catch (Exception eee)
        {
            // Every failure, including an unknown project or an unknown DoType, gives a false
            // result with no message.
            maxDesignerCommand.setCommandResult(false);
        }
    }


    private void reloadProject(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }

        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("ProjectName"));
        MaxProjectsManagerFace projectsManager = ProjectManager.
                                                 getInstance();
        MaxProjectFace maxproject = null;
        try
        {
            // A null project makes reloadProject throw a NullPointerException, which the empty
            // handler below swallows along with any reload error.
            maxproject = projectsManager.getProject(projectName);
            maxproject.reloadProject();

        }
        catch (Exception eee)
        {
        }
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin",
                Boolean.FALSE);

        // The result is set to true after the try block, whether or not the lookup and reload
        // succeeded.
        maxDesignerCommand.setCommandResult(true);
    }


    private void exportProject(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        if (!alwaysAllow(maxDesignerCommand))
        {
            return;
        }
        String projectName = ( (String) maxDesignerCommand.
                               getCommandParamValue("ProjectName"));

        MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();
        MaxProjectFace maxproject = null;
        try
        {
            maxproject = projectsManager.getProject(projectName);
        }
        catch (Exception eee)
        {
        }

        // An unknown project gives the same get.error reply as the update and info handlers.
        if (maxproject == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(false,
                    messages.getMessage("maxcommand.deploy.project.get.error", projectName));
            return;
        }

        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
        try
        {
            // Zips the project's real path into the command under the project name; the result
            // flag is set only after this call returns.
            maxDesignerCommand.addZipFileData(projectName, maxproject.getRealPath());
        }
        catch (Exception ex)
        {
            // 打包失败时不报告导出成功
            throw ex;
        }
        maxDesignerCommand.setCommandResult(true);
        maxDesignerCommand.setCommandMessage(false,messages.getMessage("maxcommand.deploy.project.export.sucess")+
                                             messages.getMessage("maxcommand.deploy.project.message",
                                             maxproject.getName(), maxproject.getDisplayname(),
                                             maxproject.getRealPath()));

    }


    private void submitReportData(MaxDesignerCommandFace
                                  maxDesignerCommand) throws
            Exception
    {
        // Both names are read before any lookup because the failure replies need them after the
        // command has been cleared.
        String submitreport_ProjectName = (String) maxDesignerCommand.
                                          getCommandParamValue(
                "submitreport_ProjectName");
        String submitreport_ReportName = (String) maxDesignerCommand.
                                         getCommandParamValue(
                "submitreport_ReportName");

        MaxReportInfoFace reportInfo = null;
        MaxProjectsManagerFace projectsManager = ProjectManager.
                                                 getInstance();


        try
        {
            // Unlike the link-report lookup, there is no search across projects: any exception,
            // including a null project, means "report not found".
            MaxProjectFace projectFace = projectsManager.getProject(
                    submitreport_ProjectName);
            MaxReportInfoListFace reportInfoListFace = projectFace.
                    getReportInfoList();
            reportInfo = reportInfoListFace.findReportInfo(
                    submitreport_ReportName);
        }
        catch (Exception ee)
        {

            reportInfo = null;
        }

        if (reportInfo == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            String callerMessage = messages.getMessage(
                    "submit.cannot.find.report",
                    submitreport_ProjectName, submitreport_ReportName);
            maxDesignerCommand.setCommandMessage(true, callerMessage);
            return;
        }

        // A new submit control is created per request from the configured class name; null means
        // the name is missing or could not be loaded.
        MaxSubmitDataControl submitControl = createSubmitDataControl();
        if (submitControl == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            String callerMessage = messages.getMessage(
                    "submit.cannot.control.class",
                    submitreport_ProjectName, submitreport_ReportName);
            maxDesignerCommand.setCommandMessage(true, callerMessage);
            return;
        }

        try
        {
            // The submit data is read from the request and parsed before clearCommandData, because
            // clearing would come first otherwise and the control only receives the parsed loader.
            ByteArrayOutputStream submitData = maxDesignerCommand.
                                               getFileData(
                    "Report_Control_SubmitData");
            SubmitDataLoader dataloader = new SubmitDataLoader();
            dataloader.loadSubmitData(submitData);
            maxDesignerCommand.clearCommandData();
            // The report, the now-cleared command and the parsed data are assigned before
            // DoReportSubmitData is called. On success this method sets no result or message of
            // its own.
            submitControl.submitReport = reportInfo;
            submitControl.submitCommand = maxDesignerCommand;
            submitControl.submitData = dataloader;
            submitControl.DoReportSubmitData();
        }
        catch (Exception ex)
        {
            // Any failure in loading or submitting is turned into a false result with the
            // exception message formatted into the submit error text.
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            String callerMessage = messages.getMessage("submit.class.do.error",
                    ex.getMessage());
            maxDesignerCommand.setCommandMessage(true, callerMessage);
            return;
        }

    }


    private void runDataSourceAtServer(MaxDesignerCommandFace maxDesignerCommand) throws Exception
    {
        String runSQL_dataBaseName = (String) maxDesignerCommand
                                     .getCommandParamValue(
                "runSQL_dataBaseName");
        String runSQL_SQL = (String) maxDesignerCommand
                            .getCommandParamValue("runSQL_SQL");
        // Builds an in-memory query definition with the fixed name "maxQuery", the requested
        // database and SQL, and no master/detail links, so the SQL runs as a single standalone
        // source.
        TmaxQuerySource querySource = TmaxQuerySource.Factory.newInstance();
        querySource.setControlSource(false);
        querySource.setDataBase(runSQL_dataBaseName);
        querySource.setDescriptionText("maxQuery");
        querySource.setDisplayName("maxQuery");
        querySource.setExpandClass(null);
        querySource.setInstanceID("");
        querySource.setMaster(null);
        querySource.setMasterFieldsDetailIndexName(null);
        querySource.setMasterFieldsDetailInMaster(false);
        querySource.setMasterFieldsIndexName(null);
        querySource.setName("maxQuery");
        querySource.setOtherProp(null);
        querySource.setSQL(runSQL_SQL);
        querySource.setTag(0);
        querySource.setUseName("maxQuery");
        querySource.setVisibleSQL(false);
        QuerySource dataSource = null;
        try
        {
            // If constructing the QuerySource throws, the empty handler leaves dataSource null,
            // and that null is still passed to DataSourceEngine below.
            dataSource = new QuerySource(querySource, null);
        }
        catch (Exception ex)
        {
        }
        DataSourceEngine dataSourceEngine = new DataSourceEngine(
                dataSource);
        // A fresh instance ID is set before execution; it is appended to the name to form both the
        // returned table name and the zip entry name, for example "maxQuery" + ID.
        dataSourceEngine.getDataSourceInfo().setInstanceID(AppConstants.
                generateID());
        dataSourceEngine.execDataSourceEngine();
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("maxQuery_tableName",
                dataSourceEngine.getDataSourceInfo().getName() +
                dataSourceEngine.getDataSourceInfo().
                getInstanceID());
        // The create-table statement is returned as Base64 without line breaks, so it fits in a
        // single string parameter.
        String CreateTable = Base64.encodeBytes(dataSourceEngine.
                                                getCreateTable(), Base64.DONT_BREAK_LINES);
        maxDesignerCommand.setCommandParamValue("maxQuery_SQL",
                CreateTable);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The record data goes into one zip entry named table name + ".sql". zos.close() must run
        // before toByteArray, because it writes the zip's closing structures into the buffer.
        ZipOutputStream zos = new ZipOutputStream(os);
        ZipEntry zen = new ZipEntry(dataSourceEngine.getDataSourceInfo().
                                    getName() +
                                    dataSourceEngine.getDataSourceInfo().
                                    getInstanceID() + ".sql");
        zos.putNextEntry(zen);
        dataSourceEngine.getSourceMetaData().outRecordData(zos);
        zos.close();
        ByteArrayInputStream maxQuery_Data = new ByteArrayInputStream(os.toByteArray());
        maxDesignerCommand.addFileData("maxQuery_Data", maxQuery_Data);
        maxDesignerCommand.setCommandResult(true);
    }


    private void checkDataSourceParams(MaxDesignerCommandFace maxDesignerCommand) throws Exception
    {
        // The "refesh_" parameter names are the protocol names used by both this handler and
        // refreshDataSource.
        String refesh_DataSourceName = (String) maxDesignerCommand.getCommandParamValue("refesh_DataSourceName");
        String refesh_ProjectName = (String) maxDesignerCommand.getCommandParamValue("refesh_ProjectName");
        MaxProjectsManagerFace projectsManager = ProjectManager.
                                                 getInstance();
        MaxProjectFace projectFace = null;
        MaxDataSourceListFace dataSourceListFace = null;
        MaxRootDataSourceFace rootDataSourceFace = null;
        try
        {

            // A missing project or list throws inside the try block and gets the same error reply
            // as a data source that is not found.
            projectFace = projectsManager.getProject(refesh_ProjectName);
            dataSourceListFace = projectFace.getDataSourceList();
            rootDataSourceFace = dataSourceListFace.findDataSource(refesh_DataSourceName);

        }
        catch (Exception eex)
        {

            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true,messages.getMessage("maxcommand.deploy.refesh.datasource.error", refesh_ProjectName, refesh_DataSourceName));
            return;
        }
        if (rootDataSourceFace == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true, messages.getMessage("maxcommand.deploy.refesh.datasource.error", refesh_ProjectName, refesh_DataSourceName));
            return;
        }
        MaxCustomParamsSourceFace customParamsSourceFace = null;
        // Only sources that implement MaxCustomParamsSourceFace have parameters to return; any
        // other source gives a true result with ParamsBoolean false and no file data.
        if (rootDataSourceFace instanceof MaxCustomParamsSourceFace)
        {
            customParamsSourceFace = (MaxCustomParamsSourceFace)
                                     rootDataSourceFace;
        }
        if (customParamsSourceFace == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(true);
            maxDesignerCommand.setCommandParamValue("ParamsBoolean", Boolean.FALSE);
            return;
        }
        try
        {
            TmaxViewParamsDocument tmaxViewParamsDocument = TmaxViewParamsDocument.Factory.
                                                            newInstance();
            TmaxViewParamsDocument.TmaxViewParams tmaxViewParams = tmaxViewParamsDocument.
                                                                   addNewTmaxViewParams();
            MaxParamBaseFace[] paramArray = customParamsSourceFace.getParamArray();
            for (int i = 0; i < paramArray.length; i++)
            {
                // Parameters that implement MaxDefParamFace are skipped; every other parameter
                // becomes a name/value element.
                if ( (paramArray[i]) instanceof
                    MaxDefParamFace)
                {
                    continue;
                }
                TMaxViewParam tMaxViewParam = tmaxViewParams.
                                              addNewTMaxViewParam();
                tMaxViewParam.setName(paramArray[i].
                                      getName());
                // The value comes from getValue(false, null), and the result is written as the
                // parameter's value in the XML document.
                tMaxViewParam.setValue(paramArray[i].
                                         getValue(false, null));
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            XmlOptions opts = new XmlOptions();
            opts.setSavePrettyPrint();
            opts.setUseDefaultNamespace();
            // Saved with pretty printing and the default namespace. This is the same document type
            // that refreshDataSource parses back from "ParamsData".
            tmaxViewParamsDocument.save(os, opts);
            maxDesignerCommand.clearCommandData();
            ByteArrayInputStream refesh_Data = new ByteArrayInputStream(os.
                    toByteArray());
            maxDesignerCommand.addFileData("refesh_Data", refesh_Data);
            maxDesignerCommand.setCommandResult(true);
            // ParamsBoolean true tells the client that "refesh_Data" holds the parameter document
            // and not row data.
            maxDesignerCommand.setCommandParamValue("ParamsBoolean", Boolean.TRUE);
            return;
        }
        catch (Exception aex)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true,
                    messages.getMessage(
                    "maxcommand.deploy.refesh.datasource.error",
                    refesh_ProjectName, refesh_DataSourceName));

        }
        return;
    }


    private void refreshDataSource(MaxDesignerCommandFace maxDesignerCommand) throws Exception
    {
        String refesh_DataSourceName = (String) maxDesignerCommand.
                                       getCommandParamValue(
                "refesh_DataSourceName");
        String refesh_ProjectName = (String) maxDesignerCommand.
                                    getCommandParamValue("refesh_ProjectName");
        // refesh_NeedParams is unboxed before any lookup, so a missing value throws to the caller.
        boolean refesh_NeedParams = ((Boolean) maxDesignerCommand.
                                     getCommandParamValue(
                "refesh_NeedParams")).booleanValue();
        MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();
        MaxProjectFace projectFace = null;
        MaxDataSourceListFace dataSourceListFace = null;
        MaxRootDataSourceFace rootDataSourceFace = null;
        try
        {
            projectFace = projectsManager.getProject(refesh_ProjectName);
            dataSourceListFace = projectFace.getDataSourceList();
            rootDataSourceFace = dataSourceListFace.
                                 findDataSource(refesh_DataSourceName);
        }
        catch (Exception eex)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true,messages.getMessage("maxcommand.deploy.refesh.datasource.error",
                    refesh_ProjectName, refesh_DataSourceName));
            return;
        }
        if (rootDataSourceFace == null)
        {
            maxDesignerCommand.clearCommandData();
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandMessage(true, messages.getMessage("maxcommand.deploy.refesh.datasource.error",
                    refesh_ProjectName, refesh_DataSourceName));
            return;
        }
        DataSourceEngine dataSourceEngine = new DataSourceEngine(
                rootDataSourceFace);
        // A new instance ID is set per refresh, so the zip entry name below differs on each run of
        // the same source.
        dataSourceEngine.getDataSourceInfo().setInstanceID(AppConstants.
                generateID());
        if (refesh_NeedParams == true)
        {
            try
            {
                // The parameter document comes from the file data "ParamsData" in the format built
                // by checkDataSourceParams; each entry is applied with setParamValue before
                // execution.
                ByteArrayOutputStream paramsData = maxDesignerCommand.
                        getFileData("ParamsData");
                ByteArrayInputStream refesh_ParamsData = new
                        ByteArrayInputStream(
                                paramsData.toByteArray());
                TmaxViewParamsDocument tmaxViewParamsDocument = TmaxViewParamsDocument.Factory.
                        parse(
                                refesh_ParamsData);
                TmaxViewParamsDocument.TmaxViewParams tmaxViewParams = tmaxViewParamsDocument.
                        getTmaxViewParams();
                TMaxViewParam[] tMaxViewParamArray = tmaxViewParams.
                                                     getTMaxViewParamArray();
                for (int i = 0; i < tMaxViewParamArray.length; i++)
                {
                    TMaxViewParam param = tMaxViewParamArray[i];
                    // A parse or apply failure is swallowed, so the source still runs with
                    // whatever parameters were set before the error.
                    dataSourceEngine.setParamValue(param.getName(),param.getValue());
                }
            }
            catch (Exception ex)
            {
            }
        }
        // Runs the data source, then packages its records the same way as runDataSourceAtServer:
        // one ".sql" entry named source name + instance ID, finished by zos.close() before the
        // bytes are read.
        dataSourceEngine.execDataSourceEngine();
        maxDesignerCommand.clearCommandData();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(os);
        ZipEntry zen = new ZipEntry(dataSourceEngine.getDataSourceInfo().
                                    getName() +
                                    dataSourceEngine.getDataSourceInfo().
                                    getInstanceID() + ".sql");
        zos.putNextEntry(zen);
        dataSourceEngine.getSourceMetaData().outRecordData(zos);
        zos.close();
        ByteArrayInputStream refesh_Data = new
                                           ByteArrayInputStream(os.toByteArray());
        maxDesignerCommand.addFileData("refesh_Data", refesh_Data);
        maxDesignerCommand.setCommandResult(true);
    }


    private void getDataSourceThreadHistory(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        // InstanceID selects a history entry; iLoop is a 1-based index into its list of data
        // files.
        String instanceID = (String) maxDesignerCommand.getCommandParamValue("InstanceID");
        int iLoop = ( (Integer) maxDesignerCommand.
                     getCommandParamValue("iLoop")).intValue();

        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);

        MaxHistoryManagerFace reportHistoryManager = ReportHistoryManager.getInstance();
        MaxHistoryFace history = reportHistoryManager.getHistory(instanceID);
        // A missing history entry resets the client to page 1 and sets ResultBoolean false.
        if (history == null)
        {
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandParamValue("lastiLoop", Integer.valueOf(1));
            maxDesignerCommand.setCommandParamValue("ResultBoolean", Boolean.FALSE);
            return;
        }

        MaxReportHistoryConfigFace reportHistoryConfig = AppConstants.maxProjectsConfig.getReportHistoryConfig();

        String[] histfiles = null;
        String datafiles = history.getDataFiles();
        if (datafiles != null && datafiles.length() > 0)
        {
            // The data-file list is semicolon-separated; String.split drops trailing empty items,
            // so "a;b;" counts two files.
            histfiles = datafiles.split(";");
        }

        // iLoop must be at least 1, since 0 gives index -1 and throws. Example with "a;b;c": iLoop
        // 2 attaches the file for "b", lastiLoop becomes 3, and ResultBoolean is true because 2 <
        // 3. iLoop 3 attaches "c" with ResultBoolean false. iLoop 4 returns a false result.
        if (histfiles != null && (iLoop - 1) < histfiles.length)
        {

            String hisfile = histfiles[iLoop - 1];
            if (hisfile != null && hisfile.length() > 0)
            {
                // The configured history path, the file name and ".data" are joined with no
                // separator added, and the file is attached by path with a null name.
                hisfile = reportHistoryConfig.getRealPath() + hisfile + ".data";
                maxDesignerCommand.addFileData(null, hisfile);

            }
            // An empty name such as the middle of "a;;c" attaches nothing but still counts as a
            // successful step.
            maxDesignerCommand.setCommandResult(true);
        }
        else
        {
            maxDesignerCommand.setCommandResult(false);
        }
        maxDesignerCommand.setCommandParamValue("lastiLoop", Integer.valueOf(iLoop + 1));
        if (histfiles != null && iLoop < histfiles.length)
        {
            maxDesignerCommand.setCommandParamValue("ResultBoolean", Boolean.TRUE);
        }
        else
        {
            maxDesignerCommand.setCommandParamValue("ResultBoolean", Boolean.FALSE);
        }

    }

    private void getDataSourceThread(MaxDesignerCommandFace maxDesignerCommand)
            throws Exception
    {
        String datasourceName = (String) maxDesignerCommand.
                                getCommandParamValue("datasourceName");
        String instanceID = (String) maxDesignerCommand.
                            getCommandParamValue("InstanceID");
        int iLoop = ( (Integer) maxDesignerCommand.
                     getCommandParamValue("iLoop")).intValue();

        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);

        // The lookup key is datasourceName followed by instanceID in lower case; String.valueOf
        // turns a null name into "null".
        String key = new StringBuffer(String.valueOf(datasourceName)).append(instanceID).
                     toString();
        key = key.toLowerCase();
        // The entry is read from the shared map AppConstants.max_DATA_MAP; this handler only reads
        // and removes entries.
        ReportDataFiles dataFiles = (ReportDataFiles) AppConstants.
                                    max_DATA_MAP.get(
                key);
        // No entry means the client starts again from page 1 with ResultBoolean false.
        if (dataFiles == null)
        {
            maxDesignerCommand.setCommandResult(false);
            maxDesignerCommand.setCommandParamValue("lastiLoop", Integer.valueOf(1));
            maxDesignerCommand.setCommandParamValue("ResultBoolean", Boolean.FALSE);
            return;
        }
        // The entry is marked as having an active client before any pages are sent.
        dataFiles.setClientOver(false);

        boolean over = false;
        // Sends every page already written, starting from iLoop. For example, with iLoop 2 and
        // getLastPageNO 4, pages 2, 3 and 4 are attached and removed; at z=4 the page number 5 is
        // past the last page, so lastiLoop is set to 5.
        for (int z = iLoop - 1; ; z++)
        {
            if ( (z + 1) > dataFiles.getLastPageNO())
            { //等待新的分页数据
                maxDesignerCommand.setCommandResult(true);
                maxDesignerCommand.
                        setCommandParamValue("lastiLoop", Integer.valueOf(z + 1));
                // The transfer is finished only when writing has ended and checkIsLastPage
                // confirms the next page number; otherwise ResultBoolean true asks the client to
                // poll again with lastiLoop.
                over = dataFiles.isWriteOver();
                over = over &&
                       dataFiles.checkIsLastPage(z + 1);

                if (!over)
                { //后面可能还有数据
                    maxDesignerCommand.setCommandParamValue("ResultBoolean", Boolean.TRUE);
                }
                else
                {
                    maxDesignerCommand.
                            setCommandParamValue("ResultBoolean", Boolean.FALSE);
                    // When finished, the entry is dropped from the shared map, marked done for the
                    // client, and its remaining files are cleared.
                    AppConstants.max_DATA_MAP.remove(dataFiles.toString());
                    dataFiles.setClientOver(true);
                    dataFiles.clearDataFile();
                }
                return;
            }

            String filename = dataFiles.getDataFileName(z + 1);
            // Each page file is attached as zip data with a null name, then removed from the set,
            // so a page is sent only once.
            maxDesignerCommand.addZipFileData(null, filename);

            dataFiles.removeDataFile(z + 1);

        }

    }

    private void getOlapCub(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {

        String ProjectName = (String) maxDesignerCommand.
                             getCommandParamValue("ProjectName");
        String OLAPName = (String) maxDesignerCommand.getCommandParamValue(
                "OLAPName");

        // CubName defaults to OLAPName and is replaced by the "CubName" parameter; if reading that
        // parameter throws, the default stays.
        String CubName = OLAPName;
        try
        {
            CubName = (String) maxDesignerCommand.getCommandParamValue(
                    "CubName");

        }
        catch (Exception ee)
        {
        }

        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin",
                                                Boolean.FALSE);

        MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();
        MaxOLAPInfoFace olapInfo = null;
        try
        {
            MaxProjectFace projectFace = projectsManager.getProject(
                    ProjectName);
            MaxOLAPInfoListFace olapInfoListFace = projectFace.getOLAPInfoList();
            olapInfo = olapInfoListFace.findOLAPInfo(OLAPName);
        }
        catch (Exception ee)
        {

            olapInfo = null;
        }

         // The not-found message uses the key "project.cannot.find.report", filled with the
         // project and OLAP names.
         if (olapInfo == null)
         {
         maxDesignerCommand.clearCommandData();
         maxDesignerCommand.setCommandResult(false);
         String callerMessage = messages.getMessage("project.cannot.find.report", ProjectName, OLAPName);
         maxDesignerCommand.setCommandMessage(true, callerMessage);
         return;
         }
         // The cube name is set on the OLAP info before getCubFileName is read below.
         olapInfo.setCubName(CubName);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(os);
        // The cube file is copied in 4 KB chunks into a single zip entry "cubdata.data". The input
        // is closed in finally, and the zip is closed before its bytes are read.
        ZipEntry zen = new ZipEntry("cubdata.data");
        zos.putNextEntry(zen);

        FileInputStream fin = new FileInputStream(olapInfo.getCubFileName());
        try
        {
            byte[] buf = new byte[1024 * 4];
            int num = -1;
            while ( (num = fin.read(buf)) != -1)
            {
                zos.write(buf, 0, num);
            }
        }
        finally
        {
            fin.close();
        }
        zos.close();


        ByteArrayInputStream cubData = new ByteArrayInputStream(os.
                toByteArray());

        maxDesignerCommand.setCommandResult(true);
        maxDesignerCommand.addFileData("cubdata", cubData);

    }

    private void checkViewUpdateData(MaxDesignerCommandFace maxDesignerCommand) throws
            Exception
    {
        maxDesignerCommand.clearCommandData();
        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);

        // Reads viewer version and path from the report-server entry of the projects
        // configuration.
        MaxProjectsConfigFace projectsConfig = ProjectsConfigManager.getInstance();
        MaxReportServerFace reportServer = projectsConfig.getReportServerInfo();
        String ViewerVersion = reportServer.getViewerVersion();
        if (ViewerVersion != null && ViewerVersion.length()>0)
        {
        	// Commas and dots are removed so the version can be parsed as a number, for example
        	// "3.1.5" becomes "315".
        	ViewerVersion = StringHelper2.replaceString(ViewerVersion, ",", null);
        	ViewerVersion = StringHelper2.replaceString(ViewerVersion, ".", null);
        }
        if (ViewerVersion == null || ViewerVersion.length() <= 0)
        {
            ViewerVersion = "0";
        }
        try
        {
            // parseInt is used only as a check: text that is not numeric, or too large for an int
            // such as "12345678901", falls back to "0".
            Integer.parseInt(ViewerVersion);
        }
        catch (Exception ee)
        {
            ViewerVersion = "0";
        }
        maxDesignerCommand.setCommandResult(true);
        maxDesignerCommand.setCommandParamValue("Version",ViewerVersion);
        maxDesignerCommand.setCommandParamValue("ViewPath", reportServer.getViewerPath());
        try{
        // The installer path is the real web path, the viewer path, a separator and the configured
        // install file name, joined in that order.
        String viewFileName=
            new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(reportServer.getViewerPath()).append(File.separatorChar).
            append(AppConfig.Max_InstallViewFile).toString();
        FileInputStream fin = new FileInputStream(viewFileName);
        try{
            maxDesignerCommand.setCommandResult(true);
            // The stream is closed in finally immediately after addFileData, so that call must
            // read the file before it returns.
            maxDesignerCommand.addFileData("updatedata", fin);
        }finally{
            fin.close();
        }
        }catch(Exception ee)
        {

        }

    }


    private void runGridReport(MaxDesignerCommandFace maxDesignerCommand) throws Exception
	{
		String projectName = (String) maxDesignerCommand
											.getCommandParamValue("projectName");
		String reportName = (String) maxDesignerCommand
											   .getCommandParamValue(
				"reportName");

		MaxReportInfoFace reportInfo = null;
		MaxProjectsManagerFace projectsManager = ProjectManager.
												 getInstance();
		MaxProjectFace projectFace = null;
		MaxReportInfoListFace reportInfoListFace = null;
		try
		{
			// Uses the same two-step lookup as getLinkReportData: the named project first, then,
			// only if that throws, a search of every project by report name.
			projectFace = projectsManager.getProject(projectName);
			reportInfoListFace = projectFace.getReportInfoList();
			reportInfo = reportInfoListFace.findReportInfo(
					reportName);
		}
		catch (Exception ee)
		{

			try
			{
				MaxProjectFace[] projectFaceArray = projectsManager.
													getProjectArray();
				for (int i = 0; i < projectFaceArray.length; i++)
				{
					projectFace = projectFaceArray[i];
					reportInfoListFace = projectFace.getReportInfoList();
					reportInfo = reportInfoListFace.findReportInfo(
							reportName);
					if (reportInfo != null)
					{
						break;
					}
				}
			}
			catch (Exception ex)
			{
				reportInfo = null;
			}
		}

		if (reportInfo == null)
		{
			maxDesignerCommand.clearCommandData();
			maxDesignerCommand.setCommandResult(false);
			String callerMessage = messages.getMessage(
					"linkreport.cannot.find.report",
					projectName, reportName);
			maxDesignerCommand.setCommandMessage(true, callerMessage);
			return;
		}
		// The run type is set on the report info before the engine is constructed. No request
		// parameters are passed to this engine.
		reportInfo.setrunType(1);
		ReportEngine reportEngine = new ReportEngine(reportInfo);
		try
		{
			
			reportEngine.caller = reportEngine;
			reportEngine.execReportEngine();
		}
		catch (Exception ee)
		{

			// Unlike the link-report handler, a failure returns immediately and the message is the
			// raw exception message.
			maxDesignerCommand.clearCommandData();
			maxDesignerCommand.setCommandResult(false);
			String callerMessage = ee.getMessage();
			maxDesignerCommand.setCommandMessage(true, callerMessage);
		return;
		}


		maxDesignerCommand.clearCommandData();
		// On success, the instance ID that reportInfo holds after the run is returned together
		// with the result bytes.
		maxDesignerCommand.setCommandParamValue("InstanceID",reportInfo.getInstanceID());
		maxDesignerCommand.addFileData("gridreport_Result",
									   reportEngine.getResultData().
									   toByteArray());
		maxDesignerCommand.setCommandResult(true);


	}



	private com.garlevik.ExportActionFace createExportAction(String className){
		if (className != null &&
			className.length() > 0)
		{
			try
			{
				// 只加载并创建导出类，其他类不初始化也不创建
				Class handlerClass = Class.forName(className, false, getClass().getClassLoader())
						.asSubclass(com.garlevik.ExportActionFace.class);
				// asSubclass throws ClassCastException for a class that does not implement
				// ExportActionFace. That exception, a missing class or a failed constructor all
				// return null; newInstance still runs the class's static initializers.
				return (com.garlevik.ExportActionFace) handlerClass.newInstance();
			}
			catch (Exception ee)
			{
			}
		}

		return null;
	}

	private void exportGridReport(MaxDesignerCommandFace maxDesignerCommand) throws Exception
	{
          String id = (String) maxDesignerCommand.getCommandParamValue("id");
          String cls = (String) maxDesignerCommand.getCommandParamValue("cls");
          
          // The export class name comes straight from the request parameter "cls".
          com.garlevik.ExportActionFace export = this.createExportAction(cls);
          // A class that cannot be created gives a false result whose message names the requested
          // class.
          if(export==null){
		    	maxDesignerCommand.clearCommandData();
	            maxDesignerCommand.setCommandResult(false);
	            String callerMessage = "无法获取导出类："+cls;
	            maxDesignerCommand.setCommandMessage(true, callerMessage);              
		    }
		    else
		    {
		    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	try
		    	{		    		
		    		// The request id is passed under "id" in a Properties map. Properties rejects
		    		// null values, so a missing id throws and is reported through the catch below.
		    		java.util.Properties params = new java.util.Properties();
		    		params.put("id",id);
		    		export.exportTo(params,bos);
		    		// Closing a ByteArrayOutputStream does not affect toByteArray, so the bytes
		    		// are still read after close.
		    		bos.flush();
		          	bos.close();		          	
		          	maxDesignerCommand.clearCommandData();		          	
		          	maxDesignerCommand.addFileData("export_Result",bos.toByteArray());
		      		maxDesignerCommand.setCommandResult(true);
		    	}catch(Exception ee)
		    	{
		    		ee.printStackTrace();
		          maxDesignerCommand.clearCommandData();
		          maxDesignerCommand.setCommandResult(false);
		          // The message is the exception's toString, which includes its class name, not
		          // just getMessage.
		          String callerMessage = String.valueOf(ee);
		          maxDesignerCommand.setCommandMessage(true, callerMessage);                    
		    	}
		    }
	}
	
	private void updateMaxLic(MaxDesignerCommandFace maxDesignerCommand) throws Exception
	{
		if (!alwaysAllow(maxDesignerCommand)) {
            return;
            }
        // toFile is unboxed before the try block, so a missing value throws to the caller and is
        // not reported as a false result.
        boolean toFile = ((Boolean)maxDesignerCommand.getCommandParamValue("toFile")).booleanValue();
		try {
			
			ControlConfig cf = ControlConfig.getInstance();
			ByteArrayOutputStream lic_data = maxDesignerCommand.getFileData("lic_data");
			if(toFile)
			{
				ReportEngine instance = new ReportEngine();
				String cls = instance.getClass().getName();
				// Keeps the part after the last dot of ReportEngine's class name. The object is a
				// plain ReportEngine, so the file name is "ReportEngine.properties" under the
				// configured config home inside the real web path.
				cls=cls.substring(cls.lastIndexOf(".")+1);
				String propertyFileName=new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(AppConfig.Max_CONFIG__HOME).append(cls).append(".properties").toString();
				// With toFile true, the uploaded bytes replace that file and the control
				// configuration is loaded again from disk.
				FileOutputStream fout = new FileOutputStream(propertyFileName);
				fout.write(lic_data.toByteArray());
				fout.close();
				//从文件重新读取配置
				cf.loadControlConfig();
			}
			else
			{
				// With toFile false, the configuration is loaded from the uploaded bytes in memory
				// and no file is written.
				java.io.ByteArrayInputStream bin = new java.io.ByteArrayInputStream(lic_data.toByteArray());
				cf.loadControlConfig(bin);
			}
			
		}
		catch (Exception ee) {
			maxDesignerCommand.clearCommandData();
			maxDesignerCommand.setCommandParamValue("NeedReLogin",
					Boolean.FALSE);
			maxDesignerCommand.setCommandResult(false);
			maxDesignerCommand.setCommandMessage(true, ee.getMessage());
			return;
		}
		maxDesignerCommand.clearCommandData();
		maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
		maxDesignerCommand.setCommandResult(true);
		// Success reuses the project-update success message key.
		maxDesignerCommand.setCommandMessage(true,
				messages.getMessage("maxcommand.deploy.project.update.sucess"));
	}
	
	 private void runMaxLic(MaxDesignerCommandFace maxDesignerCommand) throws Exception
	    {
	        String linkReport_ProjectName = (String) maxDesignerCommand
	                                            .getCommandParamValue("projectName");
	        String linkReport_ReportName = (String) maxDesignerCommand
	                                           .getCommandParamValue(
	                "reportName");

	        MaxReportInfoFace reportInfo = null;
	        MaxProjectsManagerFace projectsManager = ProjectManager.
	                                                 getInstance();
	        MaxProjectFace projectFace = null;
	        MaxReportInfoListFace reportInfoListFace = null;
	        try
	        {
	            // Uses the same lookup as getLinkReportData: the named project first, then all
	            // projects by report name if that throws.
	            projectFace = projectsManager.getProject(linkReport_ProjectName);
	            reportInfoListFace = projectFace.getReportInfoList();
	            reportInfo = reportInfoListFace.findReportInfo(
	                    linkReport_ReportName);
	        }
	        catch (Exception ee)
	        {

	            try
	            {
	                MaxProjectFace[] projectFaceArray = projectsManager.
	                                                    getProjectArray();
	                for (int i = 0; i < projectFaceArray.length; i++)
	                {
	                    projectFace = projectFaceArray[i];
	                    reportInfoListFace = projectFace.getReportInfoList();
	                    reportInfo = reportInfoListFace.findReportInfo(
	                            linkReport_ReportName);
	                    if (reportInfo != null)
	                    {
	                        break;
	                    }
	                }
	            }
	            catch (Exception ex)
	            {
	                reportInfo = null;
	            }
	        }

	        if (reportInfo == null)
	        {
	            maxDesignerCommand.clearCommandData();
	            maxDesignerCommand.setCommandResult(false);
	            String callerMessage = messages.getMessage(
	                    "linkreport.cannot.find.report",
	                    linkReport_ProjectName, linkReport_ReportName);
	            maxDesignerCommand.setCommandMessage(true, callerMessage);
	            return;
	        }
	        // Command data is cleared before execution; no request parameters are passed to the
	        // engine.
	        maxDesignerCommand.clearCommandData();
	        ReportEngine reportEngine = new ReportEngine(reportInfo);
	        
	        try
	        {
	            reportEngine.caller = reportEngine;
	            reportEngine.execReportEngine();
	            maxDesignerCommand.setCommandResult(true);
	            maxDesignerCommand.setCommandMessage(false, "run Success");
	        }
	        catch (Exception ee)
	        {

	            // A failure sets a false result with the formatted engine error and records the
	            // exception on the engine, then continues like the success path.
	            maxDesignerCommand.clearCommandData();
	            maxDesignerCommand.setCommandResult(false);
	            String callerMessage = messages.getMessage("reportengine.exec.error",
	                    linkReport_ProjectName, linkReport_ReportName,
	                    ee.getMessage());
	            maxDesignerCommand.setCommandMessage(false, callerMessage);
	            reportEngine.setErrorMessage(ee);
	        }
	        // Both paths end here, setting NeedReLogin and attaching the engine's result bytes
	        // under "resultData".
	        maxDesignerCommand.setCommandParamValue("NeedReLogin", Boolean.FALSE);
	        maxDesignerCommand.addFileData("resultData",reportEngine.getResultData().toByteArray());
	        
	    }

}
