/*
 * Boots a report server when the servlet starts, then serves commands over HTTP. init resolves
 * configuration paths from servlet init parameters and stores them in static fields of AppConfig
 * and MaxReportsConstantsl, creates the config and temp folders, and loads functions, the
 * database, projects, history and tasks in that order. It can then start the autorun timer and the
 * cache cleaner. GET requests create a command object from a class name in the "action" parameter,
 * while POST requests carry designer command data and get a serialized result back. destroy shuts
 * the database and removes cached files.
 */
package com.app.database;

import com.garlevik.MaxCommandAction;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.config.MaxReportServerFace;
import com.calvevio.designer.MaxDesignerCommandFace;
import com.calvevio.history.MaxHistoryManagerFace;
import com.calvevio.taskmanager.MaxTaskManagerFace;
import com.calvevio.util.MaxMessageResources;
import com.calvevio.util.MaxReportsConstantsl;
import com.galvitor.symbol.FunctionRegistry;
import com.torvemex.util.PeriodicTimer;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.torvemex.util.AppConfig;
import com.report.engine.AutoRunChecker;
import com.allemex.command.MaxCommandData;
import com.allemex.command.MaxDesignerCommandHandler;
import com.quasania.autorun.TaskManagerImpl;
import com.welvoLio.components.ProjectManager;
import com.bravidor.control.ControlConfig;
import com.calvevio.history.impl.ReportHistoryManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ReportServlet extends HttpServlet
{

    private static final long serialVersionUID = 7702733248294437140L;

    /**
     * Default is relative to the web root and is replaced by the "maxprojectsconfig" init
     * parameter; init prefixes it with the real web path.
     */
    private String projectsConfigFile = "/WEB-INF/maxprojectsconfig.xml";

    /**
     * Holds only a file name; init joins it after the real web path and the config home.
     */
    private String historyConfigFile = "maxprojectshistory.xml";

    private MaxMessageResources messages = AppConstants.max_ResMessage;

    /**
     * Created once per servlet instance; if init runs again on the same instance, the existing
     * timer is started again instead of a new one.
     */
    private PeriodicTimer taskThread = null;

    public ReportServlet()
    {

        super();
    }

    public void init() throws ServletException
    {

        System.out.println("Report mess:" + messages.getMessage("reportservices.initializeing"));
        String filename = this.getServletConfig().getInitParameter("maxprojectsconfig");
        if (filename != null)
            projectsConfigFile = filename;
        filename = this.getServletConfig().getInitParameter("maxprojectshistory");
        if (filename != null)
            historyConfigFile = filename;
        // Every derived path below is built by plain string concatenation onto this prefix, so
        // separators come only from what getAbstractPath returns.
        String workhome = getServletContext().getRealPath("/");
        workhome = StringHelper2.getAbstractPath(workhome);
        String home = this.getServletConfig().getInitParameter("maxconfighome");
        home = StringHelper2.getAbstractPath(home);
        // Only a non-null value keeps the parameter; otherwise the fixed default folder name is
        // used.
        if (home != null)
        {
            MaxReportsConstantsl.Max_CONFIG_HOME = home;
        }
        else
            // default home
            MaxReportsConstantsl.Max_CONFIG_HOME = "maxconfig";
        // Runs on both branches, so the parameter value and the default are normalized the same
        // way.
        MaxReportsConstantsl.Max_CONFIG_HOME = StringHelper2
                .getAbstractPath(MaxReportsConstantsl.Max_CONFIG_HOME);

        AppConfig.Max_CONFIG__HOME = MaxReportsConstantsl.Max_CONFIG_HOME;
        // The temp folder name is the config home with "temp" appended directly, so it sits inside
        // the config home only if that value ends with a separator.
        AppConfig.Max_TEMP_HOME = StringHelper2
                .getAbstractPath(AppConfig.Max_CONFIG__HOME + "temp");

        // Both folders are resolved under the web root, not the process working directory.
        File homefile = new File(workhome + MaxReportsConstantsl.Max_CONFIG_HOME);
        if (!homefile.exists())
        {
            homefile.mkdirs();
        }

        homefile = new File(workhome + AppConfig.Max_TEMP_HOME);
        if (!homefile.exists())
        {
            homefile.mkdirs();
        }

        AppConfig.Max_REAL__WEB_PATH = workhome;
        MaxReportsConstantsl.Max_REAL_WEB_PATH = workhome;

        // These three file names are stored in static fields that the loaders called below are
        // expected to read, so they must be set before loading starts.
        AppConfig.Max_PROJECTS_CONFIG_FILENAME = workhome + projectsConfigFile;
        AppConfig.Max_HISTORY_CONFIG_FILENAME = AppConfig.Max_REAL__WEB_PATH
                + AppConfig.Max_CONFIG__HOME + historyConfigFile;

        AppConfig.Max_TASK_CONFIG_FILENAME = AppConfig.Max_REAL__WEB_PATH
                + AppConfig.Max_CONFIG__HOME + "taskmanager.xml";

        System.out.println("Report mess:"
                + messages.getMessage("reportservices.loading.projectsconfig"));
        // A failure here is printed and startup continues with the next step.
        try
        {
            FunctionRegistry.getInstance().loadFunConfig();
        }
        catch (Exception fe)
        {
            fe.printStackTrace();
        }

        // A database failure is only logged as a message; project loading still runs.
        try
        {
            HsqlDatabase.initDataBase();

        }
        catch (Exception ex)
        {
            System.out.println("Report mess:can not load db engine.");
        }
        // From here on a single Throwable catch covers every step, so any failure skips all later
        // steps, including the timer and the cleaner, yet init still returns normally and the
        // servlet keeps serving requests.
        try
        {
            // 1.mount all projects.
            AppConstants.maxProjectsConfig.loadProjectsConfig();

            AppConstants.Server_Version = messages.getMessage("reportserver.serverVer");

            ControlConfig config = ControlConfig.getInstance();
            config.loadControlConfig();
            // 2.load Projects instances;
            MaxProjectsManagerFace projectManager = ProjectManager.getInstance();
            System.out.println("Report mess:"
                    + messages.getMessage("reportservices.loading.projects"));
            projectManager.loadProjects();

            // 3.load projects history
            MaxHistoryManagerFace history = ReportHistoryManager.getInstance();
            System.out.println("Report mess:"
                    + messages.getMessage("reportservices.loading.history"));
            history.loadHistorysConfig();

            // Init parameters override the stored server data and are written back by
            // saveProjectsConfig below, so the saved file keeps the overrides.
            MaxReportServerFace server = AppConstants.maxProjectsConfig.getReportServerInfo();
            String initValue = this.getServletConfig().getInitParameter("serverIP");
            if (initValue != null)
                server.setIP(initValue);

            initValue = this.getServletConfig().getInitParameter("serverContextName");
            if (initValue != null)
                server.setContextName(initValue);

            initValue = this.getServletConfig().getInitParameter("serverPort");
            // A non-numeric "serverPort" throws NumberFormatException, which lands in the outer
            // catch and stops the task manager and cleaner from starting.
            if (initValue != null)
                server.setPort(Integer.parseInt(initValue));
            initValue = this.getServletName();
            if (initValue != null)
            {
                server.setMainServlet(initValue);
            }
            AppConstants.maxProjectsConfig.saveProjectsConfig();
            MaxTaskManagerFace taskManager = TaskManagerImpl.getInstance();
            System.out.println("Report mess:"
                    + messages.getMessage("reportservices.loading.taskmanager"));
            taskManager.loadTaskConfig();
            // Autorun defaults to on: a missing or empty parameter keeps true, "TRUE" or "true"
            // keeps it on, and any other text such as "yes" turns it off.
            String autostart = this.getServletConfig().getInitParameter("autorunservice");
            boolean b_autostart = true;
            if (autostart != null && autostart.length() > 0)
            {
                b_autostart = autostart.equalsIgnoreCase("True");
            }
            if (b_autostart)
            {
                AutoRunChecker autoRunChecker = new AutoRunChecker();
                if (taskThread == null)
                {
                    taskThread = new PeriodicTimer(autoRunChecker);
                }
                taskThread.start();
                System.out.println("Report mess:"
                        + messages.getMessage("reportservices.loading.taskmanagerservices"));
            }
            // 4.start cleaner thread;
            CacheCleaner ca = new CacheCleaner();
            ca.start();

            System.out.println("Report mess:"
                    + messages.getMessage("reportservices.loading.sucess"));

        }
        catch (Throwable e)
        {
            e.printStackTrace();
            System.out.println("Report mess:" + e);
            System.out.println("Report mess:"
                    + messages.getMessage("reportservices.loading.fail"));
        }

    }

    /**
     * A missing action, or one of five characters or fewer, is ignored and the response is left
     * empty.
     */
    private void processAction(HttpServletRequest request, HttpServletResponse response)
    {

        String action = request.getParameter("action");
        if (action != null && action.length() > 5)
        {
            // The action value is used directly as a fully qualified class name.
            MaxCommandAction maxCommand = createCommand(action);
            try
            {
                if (maxCommand != null)
                {
                    maxCommand.processActionPerform(request, response);
                }
                else
                {
                    System.out.println("can not find :" + action);
                }
            }
            catch (Exception e)
            {
                System.out.println("Report mess:" + e.getMessage());
            }
        }
    }

    /**
     * Returns a new instance for each call, or null for an empty name, an unknown class, a class
     * that does not implement MaxCommandAction, or any error while creating the instance.
     */
    private MaxCommandAction createCommand(String beanClassName)
    {

        if (beanClassName != null && beanClassName.length() > 0)
        {
            try
            {
                // Loading with initialize set to false means static initializers do not run before
                // the type check below.
                Class clasz = Class.forName(beanClassName, false, ReportServlet.class.getClassLoader());
                // only command classes may be instantiated from the request
                if (!MaxCommandAction.class.isAssignableFrom(clasz))
                    return null;
                // newInstance needs a public no-argument constructor; without one the exception is
                // caught and null is returned.
                Object bean = clasz.newInstance();
                return (MaxCommandAction) bean;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * get request
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        // GET requests go only through the class-name command path.
        processAction(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        // POST requests go only through the designer command protocol.
        processDesignerCommand(request, response);
    }

    private void processDesignerCommand(HttpServletRequest request, HttpServletResponse response)
    {

        MaxDesignerCommandFace designerCommand = new MaxCommandData();
        try
        {
            // The output stream is taken before the body is read; if that fails, the outer catch
            // ends the method with no reply body.
            ServletOutputStream out = response.getOutputStream();
            try
            {
                // sessionid
                HttpSession session = request.getSession(false);
                if (session != null)
                {
                    String sessionId = session.getId();
                    System.out.println("Report mess: SESSIONID:" + sessionId);
                }
            }
            catch (Exception enull)
            {
            }
            // The whole request body is buffered in memory in 1024-byte chunks before parsing, so
            // parsing sees complete data.
            ByteArrayOutputStream requestData = new ByteArrayOutputStream();
            // input data
            ServletInputStream in = request.getInputStream();
            int size;
            byte[] block = new byte[1024];
            while ((size = in.read(block)) != -1)
            {
                requestData.write(block, 0, size);
            }
            requestData.close();

            try
            {
                // Errors while parsing and while executing are both turned into a failure message
                // and result, so the client still gets a reply body.
                designerCommand.clearCommandData();
                designerCommand.loadCommandData(requestData);
                executeDesignerCommand(designerCommand);
            }
            catch (Exception ex)
            {
                designerCommand.setCommandMessage(true, ex.getMessage());
                designerCommand.setCommandResult(false);
            }
            // Written whether the command succeeded or not; an I/O error while writing falls into
            // the outer catch.
            ByteArrayOutputStream result = designerCommand.resultCommandData();
            // send
            block = result.toByteArray();
            out.write(block);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * A null command is rejected before any handler is built, and the exception message becomes
     * the command message sent back to the client.
     */
    private void executeDesignerCommand(MaxDesignerCommandFace designerCommand) throws Exception
    {

        String command = designerCommand.getCommand();
        if (command == null)
            throw new Exception("command is empty");

        // A new handler is created for each command, so no handler state carries over between
        // requests.
        MaxDesignerCommandHandler h = new MaxDesignerCommandHandler();
        h.doMaxDesignerCommand(designerCommand);
        h = null;
    }

    /**
     * Shuts the database and removes cached files; the autorun timer and cleaner started in init
     * are not touched here.
     */
    public void destroy()
    {
        HsqlDatabase.shutDown();
        ReportCache.removecacheFiles();
    }
}
