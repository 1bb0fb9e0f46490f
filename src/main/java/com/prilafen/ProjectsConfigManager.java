/*
 * Keeps one parsed copy of the projects configuration XML in memory and hands out its project
 * entries, database connections and option sections wrapped in adapter objects. Loading from a
 * path goes through the InputStream overload, guarded by a file modification-time check that skips
 * unchanged files; reloadProjectsConfig clears that check to force a parse. Every accessor reads
 * the shared projectsConfig root, so a load must succeed before any of them is called. Add and
 * remove calls change only the in-memory document until saveProjectsConfig writes it back to the
 * configured file.
 */
package com.prilafen;

import com.maxcontrol.maxprojectsconfig.DBConnection;
import com.maxcontrol.maxprojectsconfig.DataOptions;
import com.maxcontrol.maxprojectsconfig.Debug;
import com.maxcontrol.maxprojectsconfig.Historyconfig;
import com.maxcontrol.maxprojectsconfig.ProjectConfig;
import com.maxcontrol.maxprojectsconfig.ProjectsConfigDocument;
import com.maxcontrol.maxprojectsconfig.ProjectsConfigDocument.ProjectsConfig;
import com.maxcontrol.maxprojectsconfig.ReportServer;
import com.maxcontrol.maxprojectsconfig.ReportTools;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.config.MaxDataOptionsConfigFace;
import com.calvevio.config.MaxDebugConfigFace;
import com.calvevio.config.MaxProjectConfigFace;
import com.calvevio.config.MaxProjectsConfigFace;
import com.calvevio.config.MaxReportHistoryConfigFace;
import com.calvevio.config.MaxReportServerFace;
import com.calvevio.config.MaxReportToolsConfigFace;
import com.calvevio.util.MaxMessageResources;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.torvemex.util.AppConfig;
import com.torvemex.util.QuotedTokenizer;
import com.welvoLio.components.ProjectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProjectsConfigManager implements MaxProjectsConfigFace {

	/**
	 * Whole parsed document; it is what saveProjectsConfig writes, and it is replaced only when a
	 * parse succeeds.
	 */
	private ProjectsConfigDocument document = null;
	/**
	 * Root element read by every accessor; it is null until the first successful parse.
	 */
	private ProjectsConfig projectsConfig = null;
	
	private static ProjectsConfigManager instance = null;
	/**
	 * Modification time of the file last accepted for parsing; -1 means nothing is loaded, or the
	 * last attempt failed.
	 */
	private long lastLoadedTime = -1;
	
	private MaxMessageResources messages = AppConstants.max_ResMessage;
	
	/**
	 * Creates the manager on the first call and returns that same object on every later call, so
	 * all callers share one loaded configuration.
	 */
	public static MaxProjectsConfigFace getInstance() {
		if(instance == null){
			instance = new ProjectsConfigManager();
		}
		return instance;
	}
	
	
	public void loadProjectsConfig() throws Exception {
		
		// Uses the fixed configured file name, which is also the file saveProjectsConfig writes.
		loadProjectsConfig(AppConfig.Max_PROJECTS_CONFIG_FILENAME);

	}
	
	/**
	 * Fails with a localized message if the path does not exist; otherwise it parses only when the
	 * file is newer than the last accepted load.
	 */
	public void loadProjectsConfig(String xmlfile) throws Exception {

		File f = new File(xmlfile);
		if(!f.exists()) {
			String msg = messages.getMessage("projects.load.projects.notfound", xmlfile);
			throw new Exception(msg);
		}
		
		// skip reloading when the file has not changed since the last load
		if(f.lastModified() <= lastLoadedTime) {
			return;
		}else {
			// The timestamp is stored before parsing, so only a later modification time passes the
			// check above; a failed parse clears it below, so the next load parses again.
			lastLoadedTime = f.lastModified();
		}
		
		try {
			FileInputStream fis = new FileInputStream(f);
			this.loadProjectsConfig(fis);
			fis.close();
		}catch(Exception e) {
			// Clearing the timestamp means a retry on an unchanged file is not skipped; the error
			// is rethrown with the file name and the cause's message.
			lastLoadedTime = -1;
			String msg = messages.getMessage("projects.load.projects.error",xmlfile, e.getMessage());
			throw new Exception(msg);
		}
	}
	
	
	/**
	 * A real file's modification time is 0 or more, so with the stored value at -1 the freshness
	 * check always lets the parse run. For example, a file stamped 1000 passes because 1000 > -1.
	 */
	public void reloadProjectsConfig() throws Exception {
		lastLoadedTime = -1;
		loadProjectsConfig();
	}
	
	
	@Override
	public void loadProjectsConfig(InputStream io) throws Exception {
		try{
			// Cleared first, so after a failed parse projectsConfig stays null until a later parse
			// succeeds, while document keeps its previous value.
			projectsConfig = null;
			document = ProjectsConfigDocument.Factory.parse(io);
			projectsConfig = document.getProjectsConfig();
		}catch(Exception e){
			// Only the message is kept; the original exception type and stack are not passed on.
			throw new Exception(e.getMessage());
		}
	}


	@Override
	public MaxProjectConfigFace getProjectConfig(String name) throws Exception{

		// A null name gives null, but an unknown name throws, so callers must handle both
		// outcomes.
		if(name == null) {
			return null;
		}
			
		ProjectConfig[] pcs = projectsConfig.getProjectConfigArray();
		for(int i=0; i<pcs.length; i++) {
			// The match ignores case and the first matching entry wins, in document order; each
			// call returns a new adapter.
			if( pcs[i].getName().equalsIgnoreCase(name) ){
				return new ProjectConfigAdapter(pcs[i]);
			}
		}
		
		throw new Exception("can find project config: " + name);
	}


	@Override
	public MaxProjectConfigFace[] getProjectConfigArray() {
		// Adapters follow document order; the result is an empty array when no project entries
		// exist.
		List list = new ArrayList();
		
		ProjectConfig[] pcs = projectsConfig.getProjectConfigArray();
		for(int i=0; i<pcs.length; i++) {
			list.add(new ProjectConfigAdapter(pcs[i]));
		}
		
		MaxProjectConfigFace[] mpcs = new MaxProjectConfigFace[list.size()];
		list.toArray(mpcs);
		
		return mpcs;
	}


	@Override
	public MaxProjectConfigFace addNewProjectConfig() {
		
		ProjectConfig pc = projectsConfig.addNewProjectConfig();
		
		// Each newly appended entry starts reloadable; its name and path are left for the caller
		// to set through the returned adapter.
		pc.setReloadable(true);
		
		return new ProjectConfigAdapter(pc);
	}


	@Override
	public boolean removeProjectConfig(String name) {
		
		if(name == null || name.length() == 0) {
			return false;
		}
		
		// Lowercasing does not affect the case-insensitive search, but it is the lowercased form
		// that is passed to the project cache below.
		name = name.toLowerCase();
		
		int idx = -1;
		ProjectConfig[] pcs = projectsConfig.getProjectConfigArray();
		for(int i=0; i<pcs.length; i++) {
			if( name.equalsIgnoreCase(pcs[i].getName()) ){
				idx = i;
				break;
			}
		}
		
		if(idx > -1) {
			// Only the first matching entry is removed, even if several entries share the name
			// ignoring case.
			projectsConfig.removeProjectConfig(idx);
			
			//这里也要移除缓存
			MaxProjectsManagerFace pm = ProjectManager.getInstance();
			pm.removeProject(name);
			
			return true;
		}else {
			return false;
		}
	}


	@Override
	public void saveProjectsConfig() throws Exception {
		// Always writes to the configured file name, even if the document came from another path
		// or a stream; lastLoadedTime is left unchanged.
		File f = new File(AppConfig.Max_PROJECTS_CONFIG_FILENAME);
		
		// Set some xml options 
		XmlOptions opts = new XmlOptions();    
		opts.setSavePrettyPrint();     
		opts.setUseDefaultNamespace();
		
		try {
			document.save(f, opts);
		}catch(Exception e) {
			throw new Exception(messages.getMessage("projects.save.error", AppConfig.Max_PROJECTS_CONFIG_FILENAME, e.getMessage()));
		}
		
	}


	@Override
	public MaxDBConnectionConfigFace[] getDBConnectionConfigArray() {
		List list = new ArrayList();
		
		DBConnection[] dbConns = projectsConfig.getDBConnectionArray();
		for(int i=0; i<dbConns.length; i++) {
			// Each adapter also gets this manager, unlike the project adapters.
			list.add(new DBConnectionConfigAdapter(dbConns[i], this));
		}
		
		MaxDBConnectionConfigFace[] mdbConns = new MaxDBConnectionConfigFace[list.size()];
		list.toArray(mdbConns);
		
		return mdbConns;
	}


	@Override
	public MaxDBConnectionConfigFace getDBConnectionConfig(String poolName) {
		
		// Null or empty pool names give null, and so does an unknown name; unlike
		// getProjectConfig, this lookup never throws.
		if(poolName == null || poolName.length() <= 0) {
			return null;
		}
			
		DBConnection[] dbConns = projectsConfig.getDBConnectionArray();
		if(dbConns != null) {
			for(int i=0; i<dbConns.length; i++) {
				if(poolName.equalsIgnoreCase(dbConns[i].getPoolName())) {
					return new DBConnectionConfigAdapter(dbConns[i], this);
				}
			}
		}
		return null;
	}


	@Override
	public MaxDBConnectionConfigFace addNewDBConnectionConfig() {
		DBConnection dbConn = projectsConfig.addNewDBConnection();

		return new DBConnectionConfigAdapter(dbConn, this);
	}


	@Override
	public boolean removeDBConnectionConfig(String poolName) {
		if(poolName == null || poolName.length() == 0) {
			return false;
		}

		poolName = poolName.toLowerCase();
		
		int idx = -1;
		DBConnection[] dbConns = projectsConfig.getDBConnectionArray();
		for(int i=0; i<dbConns.length; i++) {
			if( poolName.equalsIgnoreCase(dbConns[i].getPoolName()) ){
				idx = i;
				break;
			}
		}
		
		if(idx > -1) {
			// Only the document changes here; no project cache is touched, unlike
			// removeProjectConfig.
			projectsConfig.removeDBConnection(idx);
			
			return true;
		}else {
			return false;
		}
	}


	@Override
	public MaxDataOptionsConfigFace getDataOptionsConfig() {
		
		// If the section is absent it is created, so even a read adds an empty element that a
		// later save writes out.
		DataOptions dodc = projectsConfig.getDataOptions();
		if(dodc == null) {
			dodc = projectsConfig.addNewDataOptions(); 
		}
		
		return new DataOptionsConfigAdapter(dodc);
	}


	/**
	 * Same create-on-read rule as the data options section.
	 */
	public MaxReportToolsConfigFace getReportToolsConfig() {
		
		ReportTools rtc = projectsConfig.getReportTools();
		if(rtc == null) {
			rtc = projectsConfig.addNewReportTools();
		}
		
		return new ReportToolsConfigAdapter(rtc);
	}


	@Override
	public MaxReportServerFace getReportServerInfo() {

		// Creates the report server section on first access if the file has none.
		ReportServer rsf = projectsConfig.getReportServer();
		if(rsf == null) {
			rsf = projectsConfig.addNewReportServer();
		}
		return new ReportServerWrapper(rsf);
	}


	@Override
	public MaxDebugConfigFace getReportDebugConfig() {

		// Creates the debug section on first access if the file has none.
		Debug rpd = projectsConfig.getDebug();
		if(rpd == null) {
			rpd = projectsConfig.addNewDebug();
		}
		
		return new DebugConfigAdapter(rpd);
	}
	

	public String getDBConnectionClassName(){
		return projectsConfig.getDBConnectionClassName();
	}
	
	public void setDBConnectionClassName(String className){
		projectsConfig.setDBConnectionClassName(className);
	}
	
	public String getDesignerCommandClassName(){
		return projectsConfig.getDesignerCommandClassName();
	}
	
	public void setDesignerCommandClassName(String className){
		projectsConfig.setDesignerCommandClassName(className);
	}
	
	public String getTaskFeedBackClassName(){
		return projectsConfig.getTaskFeedBackClassName();
	}

	public void setTaskFeedBackClassName(String className){
		projectsConfig.setTaskFeedBackClassName(className);
	}
	
	public String[] getAccessIPs(){
		
		List list = new ArrayList();
		// The attribute holds several entries in one string; when it is null the result is an
		// empty array.
		String sttr = projectsConfig.getAccessIPs();
		if(sttr != null){

			// at most two addresses are read
			QuotedTokenizer qt = new QuotedTokenizer(sttr, ";");
			while(qt.hasMoreTokens()){
				String ip = qt.nextToken();
				list.add(ip);
				// If the tokenizer yields three tokens, only the first two are returned.
				if(list.size() >= 2) break;
			}
		}
		
		String[] ipaccess = new String[list.size()];
		list.toArray(ipaccess);
		
		return ipaccess;
	}
	
	public void setAccessIPs(String accessIps){
		projectsConfig.setAccessIPs(accessIps);
	}
	
	public String getSubmitClassName(){
		return projectsConfig.getSubmitClassName();
	}
	
	public void setSubmitClassName(String className){
		projectsConfig.setSubmitClassName(className);
	}
	
	public MaxReportHistoryConfigFace getReportHistoryConfig(){
		
		// Creates the history section on first access if the file has none.
		Historyconfig hconf = projectsConfig.getHistoryconfig();
		if( hconf == null){
			hconf = projectsConfig.addNewHistoryconfig();
		}
		
		return new HistoryConfigWrapper(hconf);
	}
	
	/**
	 * Builds a sample configuration from scratch: one project, data options, two database
	 * connections, debug and tools sections and extension class names. It then saves it to a fixed
	 * path.
	 */
	public static void main(String[] args) {

		ProjectsConfigDocument pcd = ProjectsConfigDocument.Factory.newInstance();
		ProjectsConfig pc = pcd.addNewProjectsConfig();

		ProjectConfig prc2 = pc.addNewProjectConfig();
		prc2.setName("myreport");
		prc2.setPath("D:\\MaxReport3Web\\reportdemo\\myreport");
		prc2.setPathtype(0);
		prc2.setReloadable(false);


		DataOptions doo2 = pc.addNewDataOptions();
		doo2.setQueryTimeOut(0);
		doo2.setResultsetEncoding("");
		doo2.setServerEncoding("");
		doo2.setSQLEncoding("");

		DBConnection dbc = pc.addNewDBConnection();
		dbc.setConnectionClassName("");
		dbc.setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
		dbc.setMaxConn(10);
		dbc.setMinConn(1);
		dbc.setPassword("");
		dbc.setUser("");
		dbc.setURL("jdbc:odbc:Driver={MicroSoft Access Driver (*.mdb)};DBQ=y:/reportdemo.mdb");
		dbc.setPoolName("access");
		dbc.setQueryTimeOut(0);
		dbc.setResultsetEncoding("GB2312;GB2312");
		dbc.setSQLEncoding("GB2312;GB2312");

		dbc = pc.addNewDBConnection();
		dbc.setConnectionClassName("");
		dbc.setDriver("oracle.jdbc.driver.OracleDriver");
		dbc.setMaxConn(10);
		dbc.setMinConn(1);
		dbc.setPassword("<password>");
		dbc.setUser("demo_user");
		dbc.setURL("jdbc:oracle:thin:@203.0.113.10:1521:proc");

		Debug dbg = pc.addNewDebug();
		dbg.setDebug(0);
		dbg.setDebugFile("");
		
		ReportTools rt = pc.addNewReportTools();
		rt.setIP("127.0.0.1");
		rt.setPort(8008);

		pc.setEngineClassName("com.yanding.demo.ReportsEngineExpandDemo");
		pc.setDBConnectionClassName("com.yanding.db.ConnectionFactory");
		pc.setSubmitClassName("com.yanding.demo.ReportSubmitExpendDemo");

		XmlOptions opts = new XmlOptions();    
		opts.setSavePrettyPrint();     
		opts.setUseDefaultNamespace();
		// Unlike saveProjectsConfig, this save also sets an explicit character encoding.
		opts.setCharacterEncoding("GB2312");
		
		File f = new File("D:\\MaxReport3Web\\Jsp\\WEB-INF\\Maxprojectsconfig.xml");
		try{
			// Any failure to write is discarded, so nothing reports a save that did not happen.
			pcd.save(f, opts);
		}catch(Exception  e){}
	}

}
