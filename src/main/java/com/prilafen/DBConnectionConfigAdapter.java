/*
 * Adapts a DBConnection record to the MaxDBConnectionConfigFace interface, passing most getters
 * and setters straight to the wrapped object. The query timeout getter and the encoding getters
 * that take a part number do more. When the connection's own value is missing or unusable, they
 * fall back to the data options of the MaxProjectsConfigFace given at construction. Setters write
 * to the wrapped instance, so later getters see their changes.
 */
package com.prilafen;

import com.maxcontrol.maxprojectsconfig.DBConnection;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.config.MaxProjectsConfigFace;

public class DBConnectionConfigAdapter implements MaxDBConnectionConfigFace {

    /**
     * Every accessor goes through this field. It stays null after the no-argument constructor, so
     * accessors need an instance built with the two-argument constructor.
     */
    private DBConnection dbConnection = null;
    /**
     * Read only by getQueryTimeOut and the part-number encoding getters, as the source of
     * project-wide defaults.
     */
    private MaxProjectsConfigFace projectsConfig = null;


    public DBConnectionConfigAdapter () {
    };

    public DBConnectionConfigAdapter (DBConnection dbConnection, MaxProjectsConfigFace projectsConfig) {
        this.dbConnection = dbConnection;
        this.projectsConfig = projectsConfig;
    }

    public String    getPoolName() {
        return dbConnection.getPoolName();
    }

    public void      setPoolName (String PoolName) {
        dbConnection.setPoolName(PoolName);
    }


    public String    getConnectionClassName() {
        return dbConnection.getConnectionClassName();
    }

    public void      setConnectionClassName (String connectionClassName) {
        dbConnection.setConnectionClassName(connectionClassName);
    }

    public String    getDriver() {
        return dbConnection.getDriver();
    }

    public void      setDriver (String driver) {
        dbConnection.setDriver(driver);
    }

    public String    getURL() {
        return dbConnection.getURL();
    }

    public void      setURL (String URL) {
        dbConnection.setURL(URL);
    }

    public int       getMaxConn() {
        return dbConnection.getMaxConn();
    }

    public void      setMaxConn (int MaxConn) {
        dbConnection.setMaxConn(MaxConn);
    }

    public int       getMinConn() {
        return dbConnection.getMinConn();
    }

    public void      setMinConn (int MinConn) {
        dbConnection.setMinConn(MinConn);
    }

    public String    getUser() {
        return dbConnection.getUser();
    }

    public void      setUser (String user) {
        dbConnection.setUser(user);
    }

    public String    getPassword() {
        return dbConnection.getPassword();
    }

    public void      setPassword (String Password) {
        dbConnection.setPassword(Password);
    }

    /**
     * A positive connection timeout wins. Zero or negative counts as unset and takes the project
     * value: connection 0 with project 30 gives 30, while connection 15 gives 15 without reading
     * the project.
     */
    public int     getQueryTimeOut() {
        int QueryTimeOut = dbConnection.getQueryTimeOut();
        try {
            if (QueryTimeOut <= 0) QueryTimeOut = projectsConfig.getDataOptionsConfig().getQueryTimeOut();
        } catch (Exception e) {
            // Any failure while reading the project default, such as a null projectsConfig, gives
            // 0 instead of propagating.
            QueryTimeOut = 0;   
        }
        return QueryTimeOut;
    }

    public void      setQueryTimeOut (int QueryTimeOut) {
        dbConnection.setQueryTimeOut(QueryTimeOut);
    }

    /**
     * Returns the stored string whole, with no splitting and no project fallback.
     */
    public String getSQLEncoding() {
        return dbConnection.getSQLEncoding();
    }

    /**
     * Splits the stored value at its first semicolon: part 1 is the text before it and part 2 the
     * text after, so "A;B" gives "A" or "B". Any other part number keeps the whole string.
     */
    public String    getSQLEncoding(int part) {
        String SQLEncoding = dbConnection.getSQLEncoding();
        if ((SQLEncoding != null) && (SQLEncoding.length() > 0)) {
            int idx = SQLEncoding.indexOf(";");
            // A value with no semicolon counts as absent here and goes to the project fallback.
            if (idx > -1) {
                switch (part) {
                    case 1:
                        SQLEncoding = SQLEncoding.substring(0, idx);
                        break;
                    case 2:
                        SQLEncoding = SQLEncoding.substring(idx + 1);
                        break;
                }
            }
            else SQLEncoding = null;
        }
        else SQLEncoding = null;

        // fall back to the project-wide data options
        try {
             // An empty piece also falls back, so asking "A;" for part 2 uses the project's part 2
             // value.
             if ((SQLEncoding == null) || (SQLEncoding.length() <= 0)) SQLEncoding = projectsConfig.getDataOptionsConfig().getSQLEncoding(part);
        } catch (Exception e) {
            // A failure while reading the project default yields null.
            SQLEncoding = null;
        }
        return SQLEncoding;
    }

    public void      setSQLEncoding (String SQLEncoding) {
        dbConnection.setSQLEncoding(SQLEncoding);
    }

    public String getResultsetEncoding() {
        return dbConnection.getResultsetEncoding();
    }

    /**
     * Uses the same split and fallback rules as getSQLEncoding(int), applied to the result set
     * encoding.
     */
    public String    getResultsetEncoding(int part) {
        String ResultsetEncoding = dbConnection.getResultsetEncoding();
        if ((ResultsetEncoding != null) && (ResultsetEncoding.length() > 0)) {
            int idx = ResultsetEncoding.indexOf(";");
            if (idx > -1) {
                switch (part) {
                    case 1:
                        ResultsetEncoding = ResultsetEncoding.substring(0, idx);
                        break;
                    case 2:
                        ResultsetEncoding = ResultsetEncoding.substring(idx + 1);
                        break;
                }
            }
            else ResultsetEncoding = null;
        }
        else ResultsetEncoding = null;

        // fall back to the project-wide data options
        try {
             if ((ResultsetEncoding == null) || (ResultsetEncoding.length() <= 0)) ResultsetEncoding = projectsConfig.getDataOptionsConfig().getResultsetEncoding(part);
        } catch (Exception e) {
            ResultsetEncoding = null;
        }
        return ResultsetEncoding;
    }

    public void      setResultsetEncoding (String ResultsetEncoding) {
        dbConnection.setResultsetEncoding(ResultsetEncoding);
    }

    /**
     * Renders the adapter as its connection URL.
     */
    public String    toString() {
        return this.getURL();
    }
}
