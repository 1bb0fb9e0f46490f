/*
 * Adapts a DataOptions record to MaxDataOptionsConfigFace by passing each getter and setter to the
 * wrapped instance. The two encoding getters that take a part number can return one half of a
 * semicolon-separated value. They have no further fallback.
 */
package com.prilafen;

import com.maxcontrol.maxprojectsconfig.DataOptions;
import com.calvevio.config.MaxDataOptionsConfigFace;

public class DataOptionsConfigAdapter implements MaxDataOptionsConfigFace {

    /**
     * Null after the no-argument constructor; every method reads or writes through it.
     */
    private DataOptions dataOptions = null;

    public DataOptionsConfigAdapter () {
    }

    public DataOptionsConfigAdapter (DataOptions dataOptions) {
        this.dataOptions = dataOptions;
    }

    public int  getQueryTimeOut() {
        return dataOptions.getQueryTimeOut();
    }

    public void  setQueryTimeOut (int QueryTimeOut) {
        dataOptions.setQueryTimeOut(QueryTimeOut);
    }

    /**
     * If there is a semicolon, part 1 returns the text before the first one and part 2 the text
     * after, so "A;B" gives "A" or "B". Other part numbers return the whole string.
     */
    public String getSQLEncoding(int part) {
       String SQLEncoding = dataOptions.getSQLEncoding();
        if ((SQLEncoding != null) && (SQLEncoding.length() > 0)) {
            int idx = SQLEncoding.indexOf(";");
            if (idx > -1) {
                switch (part) {
                    case 1:
                    SQLEncoding = SQLEncoding.substring(0, idx);
                    break;

                    case 2:
                    SQLEncoding = SQLEncoding.substring(idx + 1);
                    break;
                }
                return SQLEncoding;
            }
        }
        // With no semicolon, or a null or empty value, the stored value comes back unchanged, so
        // "A" answers both parts. DBConnectionConfigAdapter instead treats this case as unset.
        return dataOptions.getSQLEncoding();
    }

    public void  setSQLEncoding (String SQLEncoding) {
        dataOptions.setSQLEncoding(SQLEncoding);        
    }

    /**
     * Splits the result set encoding by the same rules as getSQLEncoding(int).
     */
    public String getResultsetEncoding(int part) {
        String ResultsetEncoding = dataOptions.getResultsetEncoding();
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
                return ResultsetEncoding;
            }
        }
        return dataOptions.getResultsetEncoding();
    }

    public void  setResultsetEncoding (String ResultsetEncoding) {
        dataOptions.setResultsetEncoding(ResultsetEncoding);
    }

    /**
     * The server encoding is stored and returned whole, never split.
     */
    public String  getServerEncoding () {
        return dataOptions.getServerEncoding();
    }

    public void  setServerEncoding (String ServerEncoding) {
        dataOptions.setServerEncoding(ServerEncoding);
    }

}
