/*
 * Prepares and runs one report data source's SQL or stored procedure over JDBC and wraps the
 * result in a ResultSetRecord. setDataSourceInfo, or the constructor that calls it, reads
 * encodings and the timeout from configuration, loads the report parameters and rewrites the SQL.
 * The rewrite turns each parameter into a ? placeholder and stores its value in sqlValues in text
 * order. execDatabase then gets a connection from a factory and runs the statement or procedure
 * call chosen by the database product name. close must follow to release the statements and hand
 * the connection back to the same factory.
 */
package com.elriLix.export;

import com.garlevik.StringHelper;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.config.MaxDataOptionsConfigFace;
import com.calvevio.database.MaxConnectionFactory;
import com.calvevio.database.MaxDBConnectionFace;
import com.calvevio.database.MaxUserConnFactory;
import com.calvevio.datasource.MaxDBDataSourceFace;
import com.calvevio.datasource.MaxProcedureSourceFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.torvemex.util.QuotedTokenizer;
import com.app.database.ReportParams;
import com.pelnovia.props.PropertyParser;
import com.pelnovia.report.ReportPrinter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class SqlExecutor {
	/**
	 * Rewritten SQL with ? placeholders, or for procedure sources the procedure text placed after
	 * "call " in the generated call string.
	 */
	private String          sql=null;
	/**
	 * Seconds; 0 means no timeout is set. It is reset to 0 when the driver rejects
	 * setQueryTimeout, so later calls on this executor stop trying.
	 */
	private int             queryTimeout=0;
	//查询时查询数据需要的编码
	private String          dataFromCode=null;
	//获取数据后，需要保存为什么编码
	private String          dataToCode=null;
	/**
	 * These three are held only so close can release them after the caller has read the results.
	 */
	private Connection      connection=null;
	private CallableStatement  callableStatement=null;
	private Statement          statement=null;
	/**
	 * Chooses, per database branch, between a generated procedure call and executeStatement.
	 */
	private boolean            isProcedure=false;
	private ResultSetRecord    resultSet=null;
	//执行SQL需要的参数
	private ReportParams       params=new ReportParams();
	/**
	 * Data source name, appended to "max_dataSource_useParams_" to find this source's procedure
	 * parameter list among the report parameters.
	 */
	private String             paramSuffix=null; //参数后缀
	private MaxRootDataSourceFace  dataSource=null;
	private MaxDBConnectionConfigFace  dbConnectionConfig=null;
	private MaxDBConnectionFace        connectionFactory=null;
	/**
	 * Used when the data source has no project; passed both when getting and when freeing the
	 * connection.
	 */
	private String             projectName="maxMemQuery";
	//使用本语言类
	private MaxMessageResources   messages=AppConstants.max_ResMessage;
	/**
	 * Encodings for the SQL text, applied in setRunSQL and again to each String bind value in
	 * bindSqlValues.
	 */
	private String sqlFromCode = null;
	private String sqlToCode = null;
	/**
	 * When non-null, replaces the data source's own SQL in initFromConfig.
	 */
	private String customSql = null;
	//SQL中以?代替的参数值，执行时按顺序绑定
	private java.util.List sqlValues = new java.util.ArrayList();
	//{call}中游标?的位置，0表示在所有参数值之后
	private int cursorIndex = 0;
	/**
	 * sql执行器
	 * @param dsInfo	数据源信息
	 * @param sql		基于这个SQL操作，可以为空表示使用原Sql
	 * 
	 */
	public SqlExecutor(MaxRootDataSourceFace dsInfo, String sql) {
		// Runs the whole initialisation, so parameters must already be available to the data
		// source; dsInfo must be non-null.
		setDataSourceInfo(dsInfo, sql);
	}

	/**
	 * Leaves the data source unset; setDataSourceInfo must be called before execDatabase, which
	 * reads the data source's project.
	 */
	public SqlExecutor() {
	}
	public String getDataFromCode(){
		return dataFromCode;
	}
	public String getDataToCode(){
		return dataToCode;
	}
	/**
	 * customSql is stored before initFromConfig runs because that method chooses between it and
	 * the data source SQL.
	 */
	public void setDataSourceInfo(MaxRootDataSourceFace dsInfo, String sql) {
		this.dataSource = dsInfo;
		this.customSql = sql;
		this.paramSuffix = dsInfo.getName();
		//从配置信息中获取相关信息
		initFromConfig();
	}

	public MaxRootDataSourceFace getDataSourceInfo(){
		return this.dataSource;
	}
	/**
	 * The placeholder list and cursor position are cleared first, so values from an earlier call
	 * are never bound. Parameters are resolved before the encoding conversion, so bound values are
	 * converted separately in bindSqlValues. The control map runs last, so its replacements see ?
	 * marks rather than parameter values. srcSql must be non-null.
	 */
	public void setRunSQL(String srcSql) {
		//sql
		sqlValues.clear();
		cursorIndex = 0;
		sql = resolveBracketParams(srcSql);
		//编码
		sql = StringHelper2.CodeTran(sql,
			this.sqlFromCode,
			this.sqlToCode);
		//去掉回车及换行
		sql = stripLineBreaks(sql);
		//根据配置修改一次Sql。
		sql = applyControlMap(sql);
	}
	/**
	 * Applies the "report_control_sql_map" parameter as ";"-separated pairs. For example
	 * "old_tab,new_tab;AND x=1" first replaces old_tab with new_tab, then deletes "AND x=1".
	 * Entries with more than two parts are ignored.
	 */
	private String applyControlMap(String oldSql){
		String controlMapStr = params.getParamToString("report_control_sql_map");
		// The map is skipped when it is absent, empty, or its first comma sits at index 0 or 1, or
		// is missing.
		if(controlMapStr==null || controlMapStr.length()<=0 || controlMapStr.indexOf(",")<2){
			return oldSql;
		}
		controlMapStr = controlMapStr.trim();
		String newSql = oldSql;
		String[] pairs = StringHelper.split(controlMapStr, ";");
		for(int i=0;i<pairs.length;i++){
			String trStr = pairs[i].trim();
			String[] pair = StringHelper.split(trStr, ",");			
			if(pair.length==1){
				//只有ring1,用空字符串替换ring1
				newSql = StringHelper2.replaceString(newSql, pair[0], "");
			}else if(pair.length==2){
				//只有ring1,ring2,用ring2替换ring1
				newSql = StringHelper2.replaceString(newSql, pair[0], pair[1]);
			}
		}
		return newSql;
	}
	/**
	 * 设置一个参数
	 */
	public void setParam(String paramName,String value){
		params.putParam(paramName, value);
	}
	public String getParam(String paramName){
		return params.getParamToString(paramName);
	}
	//从配置信息中，取出连接配置信息
	private void initFromConfig() {
		//尝试获取连接配置，取不到时使用数据设置中的信息
		if(this.dataSource instanceof MaxDBDataSourceFace){
			// Any failure to read the connection config counts as no config, and the project-wide
			// data options are used instead.
			try{
				this.dbConnectionConfig = ((MaxDBDataSourceFace)this.dataSource).getDBConnectionConfig();
			}catch(Exception exx){
				this.dbConnectionConfig = null;
			}
		}
		// Index 1 of each encoding pair is the source encoding and index 2 the target. If neither
		// config is available, the fields keep their current values.
		if(this.dbConnectionConfig!=null){
			//取连接配置中的信息
			this.sqlFromCode = this.dbConnectionConfig.getSQLEncoding(1);
			this.sqlToCode = this.dbConnectionConfig.getSQLEncoding(2);
			this.queryTimeout = this.dbConnectionConfig.getQueryTimeOut();
			this.dataFromCode = this.dbConnectionConfig.getResultsetEncoding(1);
			this.dataToCode = this.dbConnectionConfig.getResultsetEncoding(2);
		}else{
			//取数据设置中的信息
			MaxDataOptionsConfigFace dataConfig = null;
			try{
				dataConfig = AppConstants.maxProjectsConfig.getDataOptionsConfig();
				if(dataConfig!=null){
					this.sqlFromCode = dataConfig.getSQLEncoding(1);
					this.sqlToCode = dataConfig.getSQLEncoding(2);
					this.queryTimeout = dataConfig.getQueryTimeOut();
					this.dataFromCode = dataConfig.getResultsetEncoding(1);
					this.dataToCode = dataConfig.getResultsetEncoding(2);
				}
			}catch(Exception exx){
				dataConfig = null;
			}
		}
		//是否存储过程
		isProcedure =  (this.dataSource instanceof MaxProcedureSourceFace);
		//取得SQL语句
		if(customSql==null){
			// The parameters are loaded before setRunSQL because the bracket and placeholder
			// resolution reads their values.
			sql = this.dataSource.getSQL();	
		}else{
			sql = customSql;
		}
		
		/*取得Sql中的参数*/
		params.initParams(this.dataSource);
		//转换SQL字符串为标准形式，便于程序的执行.
		setRunSQL(sql);
	}
	/**
	 * The factory class name comes from the connection config, falling back to the project setting
	 * when it is blank. It is instantiated by reflection, and the cast sits inside the try, so a
	 * missing class, a failed instantiation or a class of the wrong type all fall back to
	 * MaxConnectionFactory.
	 */
	private MaxDBConnectionFace createConnectionFactory(){
		/*
		 * 是否指定了连接驱动创建类
		 */
		String dbClassName = null;
		if(dbConnectionConfig!=null){
			dbClassName = dbConnectionConfig.getConnectionClassName();
			if(dbClassName==null || dbClassName.length()<=0){
				dbClassName = AppConstants.maxProjectsConfig.getDBConnectionClassName();
			}
		}else{
			dbClassName = AppConstants.maxProjectsConfig.getDBConnectionClassName();
		}
		if(dbClassName!=null && dbClassName.length()>0){
			try{
				Class clazz = Class.forName(dbClassName);
				Object newObj = clazz.newInstance();
				//得到一个连接创建管理
				//将参数传递给连接创建管理 
				try{
					if(newObj instanceof MaxUserConnFactory){
						// A MaxUserConnFactory receives a copy of the report parameters in its
						// runParamsMap, so it can choose a connection by them. Errors while
						// copying are ignored.
						MaxUserConnFactory userFac = (MaxUserConnFactory)newObj;
						//保存参数到一个Map中。
						this.params.copyToMap(userFac.runParamsMap);
					}
				}catch(Exception ex){
				}
				return (MaxDBConnectionFace)newObj;
			}catch(Exception exx){
				return new MaxConnectionFactory();
			}
		}else{
			return new MaxConnectionFactory();
		}
	}
	//取得一个连接。连接的取得可能有多种方式。
	//因此在此函数中，尝试了各种取连接的方式。
	private void openConnection() throws Exception {
		//获取连接创建管理
		//创建连接创建器。可能是接口创建器
		this.connectionFactory = createConnectionFactory();
		// If the source has no project, the default projectName is kept.
		if(this.dataSource.getProject()!=null){
			projectName = this.dataSource.getProject().getName();
		}
		try{
			connection = this.connectionFactory.getConnection(this.projectName,
							this.dbConnectionConfig);
			// Second attempt: connect by the data source's database name instead of the config.
			if(connection==null){
				//按数据源的数据库名再取一次连接
				String targetDbName = ((MaxDBDataSourceFace)this.dataSource).getDataBase();
				connection = this.connectionFactory.getConnection(this.projectName, targetDbName);
			}
		}catch(Exception exx){
			connection = null;
		}
		String errorMsg = null;
		// Every failure, including exceptions from the factory, ends here as one Exception with a
		// localized message. The message names the pool and URL when a config exists, otherwise
		// the database name.
		if(connection==null){
			if(this.dbConnectionConfig!=null){
				errorMsg = messages.getMessage("datasource.exec.cannotgetconnection",
						this.projectName,
						this.dbConnectionConfig.getPoolName(),
						this.dbConnectionConfig.getURL()
						);
			}else{
				errorMsg = messages.getMessage("datasource.exec.cannotgetconnection2",
						this.projectName,
						((MaxDBDataSourceFace)this.dataSource).getDataBase());
			}
			throw new Exception(errorMsg);
		}
	}
	/**
	 * Each call opens a fresh connection through a new factory. The returned record converts
	 * result data from dataFromCode to dataToCode.
	 */
	public ResultSetRecord execDatabase()throws Exception{
		if(ReportPrinter.traceHigh){
			ReportPrinter.printMessage("==========run SQL==========");
			ReportPrinter.printMessage(sql);
			ReportPrinter.printMessage("============================");
		}
		ResultSet rs=null;
		openConnection();
		DatabaseMetaData  dm = connection.getMetaData();
		// The product name is lowercased and matched by substring in this order, so "PostgreSQL"
		// takes the postgres branch. Unknown products use the SQL Server path, which only splits
		// procedure from plain statement.
		String dbversion=dm.getDatabaseProductName().toLowerCase();
		if(dbversion.indexOf("oracle")!=-1){
			rs = executeOracle();
		}else if(dbversion.indexOf("postgres")!=-1){
			rs = executePostgres();
		}else if(dbversion.indexOf("interbase")!=-1){
			rs = executeInterbase();
		}else if(dbversion.indexOf("sql server")!=-1){
			rs = executeSqlServer();
		}else if(dbversion.indexOf("mysql")!=-1){
			rs = executeMySql();
		}else if(dbversion.indexOf("db2")!=-1){
			rs = executeDb2();
		}else if(dbversion.indexOf("sybase")!=-1){
			rs = executeSybase();
		}else{
			rs = executeSqlServer();
		}
		// The wrapper is kept so getResultSet, getRealResultSet and close can reach it later.
		resultSet = new ResultSetRecord(rs,this.dataFromCode,this.dataToCode);
		return resultSet;
	}
	public ResultSetRecord getResultSet(){
		return resultSet;
	}
	/**
	 * Null until execDatabase has succeeded.
	 */
	public ResultSet getRealResultSet(){
		if(this.resultSet==null){
			return null;
		}else{
			return resultSet.getRealResultSet();
		}
	}
	/**
	 * Each CR or LF becomes one space, so "a\r\nb" becomes "a  b" and the length is unchanged.
	 * Null or empty input gives "".
	 */
	private   String   stripLineBreaks(String text){
		if(text != null && text.length() > 0){
		  StringBuffer source = new StringBuffer(text);
		  StringBuffer result = new StringBuffer();
		  
		  for (int i = 0; i < source.length(); i++){
			char c = source.charAt(i);
			if(c=='\r' || c=='\n'){
				result.append(' ');
			}else{
				result.append(c);
			}
		  }
		  return result.toString();
		}else{
		  return "";
		}
	}
	//去掉[@ @];如[@p1<@p2@]
	private String resolveBracketParams(String sSql){
		// Each [@ ... @] section is optional: it stays only when every parameter in it has a
		// value. For a section for p1 followed by a section for p2, with only p1 set, the first
		// becomes its text with ? in it, and the second is dropped. Text outside the sections
		// turns missing parameters into NULL.
		String s=sSql;
		int start = s.indexOf("[@");
		int end = s.indexOf("@]");
		// Without both markers the SQL has no optional sections and takes the outer rule only.
		if(start==-1 || end==-1){
			return replaceParamsWithNull(sSql);
		}
		//反复分解sSql，主要原因是多个变量及可能多次出现
		StringBuffer sql_buf = new StringBuffer("");
		String sParseSql = null;
		// Sections are handled left to right, so values are added to sqlValues in the same order
		// as the ? marks in the final SQL.
		while(true){
			//遍历各变量，存到sql_buf中，解析括号外面的内容。解析完后。括号内的内容，仍存在到s中
			if(start==-1 || end==-1){
				break;
			}else{
				//复制左括号之前的内容
				sParseSql = s.substring(0,start);
				sParseSql = replaceParamsWithNull(sParseSql);
				sql_buf.append(sParseSql);
				//对括号内的内容进行处理	
				sParseSql = s.substring(start,end+2);
				sParseSql = replaceParamsOrNull(sParseSql);
				if(sParseSql!=null){
					sql_buf.append(sParseSql);
				}
				s = s.substring(end+2);
				start = s.indexOf("[@");
				end = s.indexOf("@]");
			}
		}
		//取得最后的结果
		String newSql = sql_buf.toString();
		//新Sql
		newSql = StringHelper2.replaceString(newSql,"[@"," ");
		newSql = StringHelper2.replaceString(newSql,"@]"," ");
		// Any text after the last closing marker still gets the outer NULL rule.
		newSql = newSql + replaceParamsWithNull(s);
		return newSql;
	}
	//将字符串中的参数解析与替换。注意：既可能是一般参数，有可能是结果集参数。
	//尝试替换，如果有任何一个参数不存在，返回null；否则返回内容
	private String replaceParamsOrNull(String sSql){
		// The size is recorded so that values added earlier in this section can be removed if a
		// later parameter in it is missing.
		int valueCount = sqlValues.size();
		StringBuffer sql_buf = new StringBuffer("");
		StringBuffer s = new StringBuffer(sSql);
		StringBuffer before_parameter = new StringBuffer();
		String parameter_name = null;
		while (true) {
			parameter_name = StringHelper2.getParameterNameInString(s,before_parameter);
			//如果没有变量，表示完全的解析了s的内容
			if (parameter_name==null) {
				break;
			}
			/*找到一个变量，对它进行处理*/
			//先输出变量前的SQL语句
			sql_buf.append(before_parameter);
			//变量的值以?绑定，不拼入SQL
			String paramValue = this.getParam(parameter_name);
			// Example: a section using p1, which is set, then p2, which is missing. p1's value was
			// already added, so it is removed here to keep sqlValues matched to the ? marks that
			// remain.
			if(paramValue==null){
				sqlValues.subList(valueCount, sqlValues.size()).clear();
				return null;
			}else{
				sql_buf.append(bindParam(sql_buf, s, paramValue));
			}
		}
		//输出变量后面的sql
		sql_buf.append(before_parameter);
		return sql_buf.toString();
	}
	//将字符串中的参数解析与替换。注意：既可能是一般参数，有可能是结果集参数
	//用null替换
	private String replaceParamsWithNull(String sSql){
		// Unlike replaceParamsOrNull, a missing parameter becomes the literal NULL in the SQL text
		// and adds no bind value.
		StringBuffer sql_buf = new StringBuffer("");
		StringBuffer s = new StringBuffer(sSql);
		StringBuffer before_parameter = new StringBuffer();
		String parameter_name = null;
		while (true) {
			parameter_name = StringHelper2.getParameterNameInString(s,before_parameter);
			//如果没有变量，表示完全的解析了s的内容
			if (parameter_name==null) {
				break;
			}
			/*找到一个变量，对它进行处理*/
			//先输出变量前的SQL语句
			sql_buf.append(before_parameter);
			//变量的值以?绑定，不拼入SQL
			String paramValue = this.getParam(parameter_name);
			if(paramValue==null){
				paramValue = "NULL";
			}else{
				paramValue = bindParam(sql_buf, s, paramValue);
			}
			sql_buf.append(paramValue);
		}
		//输出变量后面的sql
		sql_buf.append(before_parameter);
		return sql_buf.toString();
	}
	//记下参数值，返回占位的?。引号中的参数连同整个字符串常量一起绑定，如'%:p%'；引号外的数字按数值绑定
	private String bindParam(StringBuffer sql_buf, StringBuffer s, String paramValue){
		// Scans the SQL emitted so far for a quote that is still open, skipping doubled quotes,
		// which are escaped quotes inside a literal.
		int open = -1;
		for(int i=0;i<sql_buf.length();i++){
			if(sql_buf.charAt(i)=='\''){
				if(open<0){
					open = i;
				}else if(i+1<sql_buf.length() && sql_buf.charAt(i+1)=='\''){
					i++;
				}else{
					open = -1;
				}
			}
		}
		// Outside a literal, a value that parses as a number is bound as BigDecimal ("12" gives
		// 12) and anything else as a String.
		if(open<0){
			try{
				sqlValues.add(new java.math.BigDecimal(paramValue.trim()));
			}catch(Exception exx){
				sqlValues.add(paramValue);
			}
		}else{
			// Inside a literal the whole constant is bound. The text after the opening quote plus
			// the :"" marker for the current parameter is kept, and the SQL is cut back to just
			// before the quote.
			StringBuffer text = new StringBuffer(sql_buf.substring(open+1)).append(":\"\"");
			sql_buf.setLength(open);
			// Copies the rest of the literal up to its closing quote, keeping doubled quotes as
			// pairs, and then drops the closing quote. Example: emitted "name like '%", remaining
			// "%' …", value "ab" gives SQL "name like ?" bound to "%ab%".
			while(s.length()>0 && (s.charAt(0)!='\'' || (s.length()>1 && s.charAt(1)=='\''))){
				if(s.charAt(0)=='\''){
					text.append(s.charAt(0));
					s.deleteCharAt(0);
				}
				text.append(s.charAt(0));
				s.deleteCharAt(0);
			}
			if(s.length()>0){
				s.deleteCharAt(0);
			}
			sqlValues.add(paramsToText(text.toString(), paramValue));
		}
		//{call}中的游标?在此参数之前
		if(cursorIndex==0 && sql_buf.toString().replaceAll("[^?]", "").length()>=sqlValues.size()){
			// Reached when the emitted text already holds at least as many ? marks as there are
			// values, including this new one. An extra ? is taken as the cursor slot: "{call p(?,
			// " before parameter a gives 1 mark for 1 value, so cursorIndex is 1 and a binds at
			// position 2.
			cursorIndex = sqlValues.size();
		}
		return "?";
	}
	//字符串常量中的参数换成值（:""为当前参数），成为绑定值的一部分
	private String paramsToText(String text, String paramValue){
		// Each parameter inside the literal is replaced by its value; an empty name means the
		// current value, and a missing value gives the text NULL. Doubled quotes collapse to one
		// because the result is bound, not embedded: "it''s " plus "x" gives "it's x".
		StringBuffer buf = new StringBuffer("");
		StringBuffer s = new StringBuffer(text);
		StringBuffer before_parameter = new StringBuffer();
		String parameter_name = null;
		while ((parameter_name = StringHelper2.getParameterNameInString(s,before_parameter))!=null) {
			String value = parameter_name.length()==0 ? paramValue : this.getParam(parameter_name);
			buf.append(StringHelper2.replaceString(before_parameter.toString(), "''", "'")).append(value==null ? "NULL" : value);
		}
		return buf.append(StringHelper2.replaceString(before_parameter.toString(), "''", "'")).toString();
	}
	//按顺序绑定参数值，跳过{call}的游标位置cursor
	private void bindSqlValues(PreparedStatement ps, int cursor)throws Exception{
		// Positions are 1-based. When a cursor slot is given, values at or after it move up by
		// one. With cursor 2 and three values, they bind at 1, 3 and 4.
		for(int i=0;i<sqlValues.size();i++){
			Object value = sqlValues.get(i);
			if(value instanceof String){
				value = StringHelper2.CodeTran((String)value, this.sqlFromCode, this.sqlToCode);
			}
			ps.setObject(cursor>0 && i+1>=cursor ? i+2 : i+1, value);
		}
	}
	
	/**
	 * SQL that begins with "{call " in any case goes to executeBraceCall; everything else runs as
	 * a prepared statement.
	 */
	private ResultSet executeStatement()throws Exception{
		if(this.sql!=null && this.sql.length()>0 
		   && (this.sql.startsWith("{call ") || this.sql.toUpperCase().startsWith("{CALL "))){
			return executeBraceCall();
		}else{
			PreparedStatement ps = this.connection.prepareStatement(sql);
			statement = ps;
			try{
				// A driver that rejects the timeout disables it instead of failing the query.
				if(this.queryTimeout>0){
					statement.setQueryTimeout(queryTimeout);
				}
			}catch(Exception exx){
				this.queryTimeout = 0;
			}
			bindSqlValues(ps, 0);
			ps.execute();
			ResultSet rs = statement.getResultSet();
			int updateCount = -1;
			//我们必须确保返回结果集
			if(rs==null){
				//如果为空，则处理返回值，如果返回值为一个记录数，则继续查询
				while(true){
					// Skips update counts until a result set appears. When no results are left, rs
					// stays null and null is returned.
					updateCount = statement.getUpdateCount();
					if(updateCount!=-1){
						statement.getMoreResults();
					}else{
						//如果updatecount==-1，返回空结果集，否则继续
						rs = statement.getResultSet();
						if(rs!=null){
							break;
						}
					}
					if(updateCount==-1 && rs==null){
						break;
					}
				}
			}
			return rs;
		}
	}
	/**
	 * Non-procedure SQL may still be a "{call ...}" text; executeStatement routes that case.
	 */
	private ResultSet executeOracle()throws Exception{
		if(isProcedure){
			return executeCallWithOutParams();
		}else{
			return executeStatement();
		}
	}
	//取得类型中的类型值
	private int extractTypeCode(String descInfo,int part)
	{
		// Returns the part-th "_"-separated token of descInfo as an int, counting from 1. "2_1"
		// gives 2 for part 1 and 1 for part 2. If there are fewer tokens, the last token read is
		// used: "2" gives 2 for part 2. A non-number gives -1.
		int typeCode = -1;
		QuotedTokenizer tok = new QuotedTokenizer(descInfo, "_");
		String temp = "-1";
		for (int i = 1; i <= part; i++)
		{
			if (tok.hasMoreTokens())
			{
				temp = tok.nextToken();
			}
		}
		try
		{
			typeCode = Integer.parseInt(temp);
		}
		catch (Exception e)
		{
			typeCode = -1;
		}
		return typeCode;
	}
	/**
	 * Used for SQL texts that already contain their own "{call ...}" with ? marks; one of those
	 * marks is the cursor slot.
	 */
	private ResultSet executeBraceCall()throws Exception{
		callableStatement =this.connection.prepareCall(sql);
		try{
			if(this.queryTimeout>0){
				callableStatement.setQueryTimeout(queryTimeout);
			}
		}catch(Exception exx){
			this.queryTimeout = 0;
		}
		// Without a detected slot, the cursor is taken to follow all parameter values, at position
		// sqlValues.size()+1.
		int cursor = cursorIndex>0 ? cursorIndex : sqlValues.size()+1;
		callableStatement.registerOutParameter(cursor, oracle.jdbc.OracleTypes.CURSOR);
		bindSqlValues(callableStatement, cursor);
		callableStatement.execute();
		return (ResultSet) callableStatement.getObject(cursor);
	}
	/**
	 * Builds an Oracle call from this source's parameter list. For example, entries of type 1 and
	 * 3 give "{call proc (?,?) }": the input is set at 1 and a cursor is registered at 2, which is
	 * the result returned.
	 */
	private ResultSet executeCallWithOutParams()throws Exception{
		int outParameterType = oracle.jdbc.OracleTypes.CURSOR;
		String dataSourceParams = null;
		boolean plainCall = true;
		int typeCode = -1;	
		String paramNameKey = "max_dataSource_useParams";
		if(this.paramSuffix!=null){
			paramNameKey = new StringBuffer(paramNameKey).append("_").append(this.paramSuffix).toString();
		}
		// Each report names its procedure parameters under a key suffixed with the data source
		// name.
		String[] useParamsIndentifyStrs = (String[])this.params.getParam(paramNameKey);
		PropertyParser parser = new PropertyParser(useParamsIndentifyStrs);

		//判断是否有返回参数
		while(parser.hasMoreProperty()){
			// First pass only shapes the call text. Type 4 switches to the "{? = call" form, and
			// every other entry adds one ?.
			String descInfo = parser.getProperty("DescInfo");
			typeCode = extractTypeCode(descInfo,1);
			if(typeCode==4){
				//有返回参数，用 { ? = call ... }调用
				plainCall = false;
			}else{
				//处理一般的参数
				if (dataSourceParams == null)
				{
					dataSourceParams ="?";
				}else {
					//参数之间通过逗号分隔
					dataSourceParams +=",?";
				}
			}
			parser.NextProperty();
		}
		if(dataSourceParams==null){
			dataSourceParams ="";
		}
		String newSql=null;
		if(plainCall){
			//如果没有返回值，则用{call pro (参数表) }来调用
			newSql = new StringBuffer("{call ").append(this.sql)
			.append(" (")
			.append(dataSourceParams)
			.append(") }")
			.toString();
		}else{
			//如果有返回值，则用 { ? = call ... }调用
			newSql = new StringBuffer("{? = call ").append(this.sql)
				.append(" (")
				.append(dataSourceParams)
				.append(") }")
				.toString();
		}
		this.callableStatement =this.connection.prepareCall(newSql);
		try{
			if(this.queryTimeout>0){
				callableStatement.setQueryTimeout(queryTimeout);
			}
		}catch(Exception exx){
			this.queryTimeout = 0;
		}
		// The result is read from the last position registered as an out parameter, which stays 1
		// if none is registered.
		int callIndex = 1;
		//设置参数
		int outParamIndex = 1; //最后注册的输出参数位置，从中取结果集
		// A new parser is needed because the first pass has consumed the previous one.
		parser = new PropertyParser(useParamsIndentifyStrs);

		while(parser.hasMoreProperty()){
			String paramName = parser.getProperty("ParamName");
			//参数描述信息
			String descInfo = parser.getProperty("DescInfo");
			//输入输出类型
			typeCode = extractTypeCode(descInfo,1);
			//输入参数不注册输出
			if(typeCode==1){
			}else{
				int typeCode2 = extractTypeCode(descInfo,2);
				if(typeCode2==1){
					callableStatement.registerOutParameter(callIndex, outParameterType);
					outParamIndex = callIndex;
				}else{
					//注册参数
					callableStatement.registerOutParameter(callIndex, outParameterType);
					outParamIndex = callIndex;
				}
			}
			//处理输入参数
			if(typeCode==1 || typeCode==2){
				//表示是输入或输入输出参数
				String paramValue = this.getParam(paramName);
				callableStatement.setString(callIndex, paramValue);
			}
			if(typeCode>=1 && typeCode<=3){
				callIndex++;
			}
			parser.NextProperty();
		}
		callableStatement.execute();
		//返回操作结果
		return (ResultSet)callableStatement.getObject(outParamIndex);
	}
	/**
	 * Like executeInterbase, executeSybase and executeMySql, this only chooses between the shared
	 * executeProcedure and executeStatement.
	 */
	private ResultSet executePostgres()throws Exception{
		if(isProcedure){
			return executePostgresProcedure();
		}else{
			return executeStatement();
		}		
	}
	private ResultSet executePostgresProcedure()throws Exception{
		return executeProcedure();
	}
	private ResultSet executeInterbase()throws Exception{
		if(isProcedure){
			return executeInterbaseProcedure();
		}else{
			return executeStatement();
		}
	}
	private ResultSet executeInterbaseProcedure()throws Exception{
		return executeProcedure();
	}
	private ResultSet executeSqlServer()throws Exception{
		if(isProcedure){
			return executeProcedure();
		}else{
			return executeStatement();
		}
	}
	
	/**
	 * Generic procedure call used by several databases. Positions follow the order of this
	 * source's parameter list, and types 2 and 3 are registered as VARCHAR out parameters. Only a
	 * first result set is returned; out values are not read here.
	 */
	private ResultSet executeProcedure()throws Exception{
		boolean plainCall = true;
		//sql中";"后的数字决定调用形式
		int pos = sql.indexOf(";");
		// A ';' after the first character selects the form. A positive number after it gives
		// "{call sql (…) }", and zero, a negative or a non-number gives "{? = call sql (…) }". The
		// whole sql, suffix included, goes into the call text, so "getData;1" with two entries
		// gives "{call getData;1 (?,?) }". Without ';' the plain form is used.
		if(pos>0){
			String parcount = sql.substring(pos+1);
			try{
				plainCall = Integer.parseInt(parcount)>0;
			}catch(Exception exx){
				plainCall = false;
			}
		}
		String dataSourceParams = null;
		int typeCode = -1;	
		String paramNameKey = "max_dataSource_useParams";
		if(this.paramSuffix!=null){
			paramNameKey = new StringBuffer(paramNameKey).append("_").append(this.paramSuffix).toString();
		}
		String[] useParamsIndentifyStrs = (String[])this.params.getParam(paramNameKey);
		PropertyParser parser = new PropertyParser(useParamsIndentifyStrs);

		//统计参数个数，返回参数不计入
		while(parser.hasMoreProperty()){
			String descInfo = parser.getProperty("DescInfo");
			typeCode = extractTypeCode(descInfo,1);
			if(typeCode==4){
				//返回参数不占参数位置
			}else{
				//处理一般的参数
				if (dataSourceParams == null)
				{
					dataSourceParams ="?";
				}
				else 
				{
					//参数之间通过逗号分隔
					dataSourceParams +=",?";
				}
			}
			parser.NextProperty();
		}
		if(dataSourceParams==null){
			dataSourceParams ="";
		}
		String sCall = null;
		// With no parameters the plain form has no parentheses: "{call proc }".
		if(plainCall){
			//用{call pro (参数表) }来调用
			if(dataSourceParams.equals("")){
				sCall = new StringBuffer("{call ").append(this.sql)
					.append(" }")
					.toString();
			}else{
				sCall = new StringBuffer("{call ").append(this.sql)
						.append(" (")
						.append(dataSourceParams)
						.append(") }")
						.toString();
			}
		}else{
			//用 { ? = call ... }调用
			sCall = new StringBuffer("{? = call ").append(this.sql)
				.append(" (")
				.append(dataSourceParams)
				.append(") }")
				.toString();
		}
		this.callableStatement =this.connection.prepareCall(sCall);
		try{
			if(this.queryTimeout>0){
				callableStatement.setQueryTimeout(queryTimeout);
			}
		}catch(Exception exx){
			this.queryTimeout = 0;
		}
		int callIndex = 1;
		//{? = call ...}的返回值占第一个位置
		if(!plainCall){
			// The return value takes position 1, so the parameters start at 2.
			callableStatement.registerOutParameter(callIndex++, java.sql.Types.INTEGER);
		}
		// 设置参数
		parser = new PropertyParser(useParamsIndentifyStrs);

		while(parser.hasMoreProperty()){
			String paramName = parser.getProperty("Param");
			//参数值
			String paramValue = parser.getProperty("Value");
			//参数描述信息
			String descInfo = parser.getProperty("DescInfo");
			//如果不是常量参数，则以实际的值为准
			if (paramName != null) {
				// An entry with a "Param" name uses that report parameter's current value;
				// otherwise its constant "Value" is sent.
				paramValue = this.getParam(paramName);
			}
			//输入输出类型
			typeCode = extractTypeCode(descInfo,1);
			if(typeCode == 2 || typeCode == 3){
				//如果是输出，或是输入输出．统一用varchar类型输出
				callableStatement.registerOutParameter(callIndex, java.sql.Types.VARCHAR);
			}
			if(typeCode==1 || typeCode==2){
				//表示是输入或输入输出参数
				callableStatement.setString(callIndex, paramValue);
			}
			if(typeCode>=1 && typeCode<=3){
				callIndex++;
			}
			parser.NextProperty();
		}
		// Null when the call produces an update count or nothing, rather than a result set.
		if (callableStatement.execute()){
			return callableStatement.getResultSet();
		}else{
			return null;
		}
	}
	private ResultSet executeSybase()throws Exception{
		if (isProcedure){
			return executeSybaseProcedure();
		}else{
			return executeStatement();
		}
	}
	private ResultSet executeSybaseProcedure()throws Exception{
		return executeProcedure();
	}
	private ResultSet executeMySql()throws Exception{
		if (isProcedure){
			return executeMySqlProcedure();
		}else{
			return executeStatement();
		}
	}
	private ResultSet executeMySqlProcedure()throws Exception{
		return executeProcedure();
	}
	private ResultSet executeDb2()throws Exception{
		if (isProcedure){
			return executeDb2Function();
		}else{
			return executeStatement();
		}	
	}
	/**
	 * Same as executeProcedure except the form: plainCall is never changed here, so the call text
	 * is always "{call sql (…) }", with empty parentheses when there are no parameters.
	 */
	private ResultSet executeDb2Function()throws Exception{
		boolean plainCall = true;
		String dataSourceParams = null;
		int typeCode = -1;	
		String paramNameKey = "max_dataSource_useParams";
		if(this.paramSuffix!=null){
			paramNameKey = new StringBuffer(paramNameKey).append("_").append(this.paramSuffix).toString();
		}
		String[] useParamsIndentifyStrs = (String[])this.params.getParam(paramNameKey);
		PropertyParser parser = new PropertyParser(useParamsIndentifyStrs);

		//统计参数个数，返回参数不计入
		while(parser.hasMoreProperty()){
			String descInfo = parser.getProperty("DescInfo");
			typeCode = extractTypeCode(descInfo,1);
			if(typeCode==4){
				//返回参数不占参数位置
			}else{
				//处理一般的参数
				if (dataSourceParams == null)
				{
					dataSourceParams ="?";
				}
				else 
				{
					//参数之间通过逗号分隔
					dataSourceParams +=",?";
				}
			}
			parser.NextProperty();
		}
		if(dataSourceParams==null){
			dataSourceParams ="";
		}
		String sCall = new StringBuffer("{? = call ").append(this.sql)
		.append(" (")
		.append(dataSourceParams)
		.append(") }")
		.toString();
		if (plainCall){
			//用{call pro (参数表) }来调用
			sCall = new StringBuffer("{call ").append(this.sql)
				.append(" (")
				.append(dataSourceParams)
				.append(") }")
				.toString();
		}
		this.callableStatement =this.connection.prepareCall(sCall);
		try{
			if(this.queryTimeout>0){
				callableStatement.setQueryTimeout(queryTimeout);
			}
		}catch(Exception exx){
			this.queryTimeout = 0;
		}
		int callIndex = 1;
		// 设置参数
		parser = new PropertyParser(useParamsIndentifyStrs);

		while(parser.hasMoreProperty()){
			String paramName = parser.getProperty("Param");
			//参数值
			String paramValue = parser.getProperty("Value");
			//参数描述信息
			String descInfo = parser.getProperty("DescInfo");
			//如果不是常量参数，则以实际的值为准
			if (paramName != null) {
				paramValue = this.getParam(paramName);
			}
			//输入输出类型
			typeCode = extractTypeCode(descInfo,1);
			if(typeCode == 2 || typeCode == 3){
				//如果是输出，或是输入输出．统一用varchar类型输出
				callableStatement.registerOutParameter(callIndex, java.sql.Types.VARCHAR);
			}
			if(typeCode==1 || typeCode==2){
				//表示是输入或输入输出参数
				callableStatement.setString(callIndex, paramValue);
			}
			if(typeCode>=1 && typeCode<=3){
				callIndex++;
			}
			parser.NextProperty();
		}
		if(callableStatement.execute()){
			return callableStatement.getResultSet();
		}else{
			return null;
		}
	}
	/**
	 * Each resource is released in its own try, so a failure closing one does not stop the rest.
	 * The connection is handed back to the factory with the same project name and config used to
	 * get it. Nothing is freed if execDatabase never opened a connection.
	 */
	public void close(){
		try{
			if(resultSet!=null){
				resultSet.close();
			}
		}catch(Exception exx){
		}
		try{
			if(callableStatement!=null){
				callableStatement.close();
			}
		}catch(Exception exx){
		}
		try{
			if(statement!=null){
				statement.close();
			}
		}catch(Exception exx){
		}
		try{
			if(this.connectionFactory!=null){
				connectionFactory.freeConnection(
					this.projectName,
					this.dbConnectionConfig,
					connection);
			}
		}catch(Exception exx){
		}
	}
	/**
	 * Returns the executor's own parameter object, so changes made through it affect later
	 * parameter lookups.
	 */
	public Properties getDataParams(){
		return this.params;
	}
}
