/*
 * Holds a cube's aggregated cells in two HSQL cached tables named after the cube and a suffix. The
 * key table maps the ';'-joined key string to a running main index and a key id. The value table
 * holds one count/sum row per subindex of each main index. initialization must come first, then
 * insertcubeData for each record, then finishInsertcubeData to flush queued merges, and then
 * exportData. finalization drops the tables and frees the connection.
 */
package com.elriLix.events;

import com.garlevik.BinIOHelper;
import com.app.database.HsqlDatabase;

import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class CubeStore {
    private Connection connection = null;
    private String cubeName = null;
    private String suffix = null;

    private String keyTableName = null;
    private String valueTableName = null;

    /**
     * Starts at -1 so the first new key gets main index 0; it is raised before each insert attempt
     * and lowered back when that attempt fails.
     */
    private int mainIndex = -1;

    public CubeStore(String cname, String suffix) {
        cubeName = cname;
        this.suffix = suffix;
        // For cube "sales" and suffix "_1" the tables are max_ock_sales_1 and max_ocd_sales_1.
        keyTableName = new StringBuffer("max_ock_").append(cubeName).append(
                this.suffix).toString();
        valueTableName = new StringBuffer("max_ocd_").append(cubeName).
                append(this.suffix).
                toString();
    }

    /**
     * keyvalue is the primary key, so inserting a key string a second time fails; insertcubeData
     * relies on that failure to detect a key it already stored.
     */
    private void createTables() throws Exception {
        String strSql = "SET AUTOCOMMIT FALSE;\n";
        strSql = new StringBuffer(strSql).append("CREATE CACHED TABLE ").append(keyTableName).append(
                "(mainindex BIGINT, keyvalue VARCHAR(256), keyid integer,PRIMARY KEY(keyvalue) );\n").
                toString();

        strSql = new StringBuffer(strSql).append("CREATE CACHED TABLE ").append(valueTableName).append(
                "(mainindex BIGINT, subindex integer,cnt integer,summ float,PRIMARY KEY(mainindex,subindex));\n").
                toString();

        strSql = new StringBuffer(strSql).append("COMMIT;\n").toString();
        strSql = new StringBuffer(strSql).append("SET AUTOCOMMIT TRUE;\n").toString();

        HsqlDatabase.executeUpdate(connection, strSql);
    }

    /**
     * Drops any tables left under the same names before creating them, so each run starts empty.
     */
    public void initialization() throws Exception {
        connection = HsqlDatabase.getConnection();
        dropTables();
        createTables();
    }

    /**
     * Tables are dropped while the connection is still held, since dropTables runs on it.
     */
    public void finalization() throws Exception {

        dropTables();

        HsqlDatabase.freeConnection(connection);
        connection = null;

        HsqlDatabase.dataBaseNotify();

    }

    /**
     * Errors are printed rather than thrown, so initialization can continue to createTables.
     */
    private void dropTables() {
        String strSql = "SET AUTOCOMMIT FALSE;\n";

        strSql = new StringBuffer(strSql).append("DROP TABLE ").append(valueTableName).append(
                " IF EXISTS;\n").toString();
        strSql = new StringBuffer(strSql).append("DROP TABLE ").append(keyTableName).append(
                " IF EXISTS;\n").toString();

        strSql = new StringBuffer(strSql).append("COMMIT;\n").toString();
        strSql = new StringBuffer(strSql).append("SET AUTOCOMMIT TRUE;\n").toString();

        try {
            HsqlDatabase.executeUpdate(connection, strSql);
            HsqlDatabase.checkPoint(connection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when a new key was stored and false when values were merged into an existing
     * key. dsum must be at least as long as icnt. keys {3,7,12} gives the key "3;7;12".
     */
    public boolean insertcubeData(int[] keys, int[] icnt, double[] dsum, int keyid) throws Exception {
        String keyvalue = null;
        for (int i = 0; i < keys.length; i++) {
            if (keyvalue == null) {
                keyvalue = Integer.toString(keys[i]);
            } else {
                keyvalue = new StringBuffer(keyvalue).append(";").append(Integer.toString(keys[i])).
                        toString();
            }
        }
        try {
            // The key row is the first statement of the script, so a duplicate key stops it before
            // any value row is written, and the catch branch takes over.
            mainIndex++;
            int findex = mainIndex;

            String strSql = new StringBuffer("Insert into ").append(keyTableName).append(
                    "(mainindex, keyvalue, keyid) ").
                    append("values(").append(findex).append(",'").append(keyvalue).append("',").
                    append(String.valueOf(keyid)).append(")\n").toString();
            // One value row per entry of icnt, with the entry's position as subindex.
            for (int i = 0; i < icnt.length; i++) {
                strSql = new StringBuffer(strSql).append("insert into ").append(valueTableName).
                        append("(mainindex,subindex,cnt,summ) ").
                        append(" values(").append(findex).append(",").append(i).append(",").
                        append(icnt[i]).append(",").
                        append(dsum[i]).append(
                        ");\n").toString();
            }
            HsqlDatabase.executeUpdate(connection, strSql);
            return true;

        } catch (Exception ex) {
            // the key already exists: add the values to its rows in a batched update
            mainIndex--;

            // Finds the main index the existing key was stored under; a row is expected because
            // the key exists.
            String strSql = new StringBuffer("select mainindex from ").append(keyTableName).append(
                    " where keyvalue=?").toString();
            PreparedStatement statement = connection.prepareStatement(strSql);
            statement.setString(1, keyvalue);
            ResultSet rs = statement.executeQuery();
            rs.next();
            int findex = rs.getInt("mainindex");
            rs.close();
            statement.close();

            strSql = "";
            // Builds one update per subindex that adds this record's count and sum to the stored
            // ones.
            for (int i = 0; i < icnt.length; i++) {
                strSql = new StringBuffer(strSql).append(" update ").append(valueTableName).append(
                        " set cnt=cnt + ").append(icnt[i]).append(", summ=summ+ ").
                        append(dsum[i]).append(" where mainindex=").append(findex).
                        append(" and subindex=").append(i).append("\n").toString();
            }
            // The updates are queued, not run; pendingCount counts merged records, not statements.
            pendingSql.append(strSql);
            pendingCount++;

            // On the 20001st queued merge the whole batch runs in one transaction and the queue is
            // reset.
            if (pendingCount > 20000) {

                pendingSql.insert(0, "SET AUTOCOMMIT FALSE;\n");
                pendingSql.append("COMMIT;\n");
                pendingSql.append("SET AUTOCOMMIT True;\n");
                HsqlDatabase.executeUpdate(connection, pendingSql.toString());

                pendingSql = new StringBuffer();
                pendingCount = 0;
            }
            return false;
        }
    }

    /**
     * Queue shared with finishInsertcubeData; queued merges are not yet in the tables, so
     * exportData sees them only after a flush.
     */
    private StringBuffer pendingSql = new StringBuffer();
    private int pendingCount = 0;

    /**
     * Runs whatever is still queued; does nothing when the queue is empty.
     */
    public void finishInsertcubeData() throws Exception {
        if (pendingSql.length() > 0) {
            pendingSql.insert(0, "SET AUTOCOMMIT FALSE;\n");
            pendingSql.append("COMMIT;\n");
            pendingSql.append("SET AUTOCOMMIT True;\n");
            HsqlDatabase.executeUpdate(connection, pendingSql.toString());

            pendingSql = new StringBuffer();
            pendingCount = 0;
        }
    }

    /**
     * For each key in main index order, writes the key parts as ints, then for each subindex in
     * order the count (only if writesubindex) and the sum as a double, then the key id.
     */
    public void exportData(RandomAccessFile os, boolean writesubindex) throws Exception {
        Statement statement = connection.createStatement();
        // JDBC closes a statement's open result on its next query, so values get their own
        Statement valueStatement = connection.createStatement();
        String strSql = new StringBuffer("select max(mainindex) as mainindex  from ").append(
                keyTableName).toString();
        ResultSet rs = statement.executeQuery(strSql);
        rs.next();
        // On an empty key table max() is NULL and getLong returns 0, so the loop below runs once
        // and writes nothing.
        long gindex = rs.getLong(1);
        rs.close();

        long startindex = 0;
        // Each pass reads main indexes from startindex up to but not including endindex.
        long endindex = 1000L * 100;

        // read the key table in ranges of 100000 main indexes
        do {

            strSql = new StringBuffer("select mainindex, keyvalue, keyid from ").append(keyTableName).
                    append(" where mainindex>=").append(startindex).
                    append(" and mainindex <").append(endindex).append(" order by mainindex").
                    toString();

            rs = statement.executeQuery(strSql);
            while (rs.next()) {
                int mainindex = rs.getInt(1);
                String keyvalue = rs.getString(2);

                int keyId = rs.getInt(3);
                // Splits the stored key string back into the ints that insertcubeData joined.
                String[] singlekeyvalue = keyvalue.split(";");
                for (int i = 0; i < singlekeyvalue.length; i++) {
                    BinIOHelper.writeInteger(os, Integer.parseInt(singlekeyvalue[i]));
                }
                String sql = new StringBuffer("select cnt,summ from ").append(valueTableName).
                        append(" where mainindex=").append(mainindex).append(
                        " order by subindex").toString();
                ResultSet rs2 = valueStatement.executeQuery(sql);
                while (rs2.next()) {
                    int cnt = rs2.getInt(1);
                    if (writesubindex) {
                        BinIOHelper.writeInteger(os, cnt);
                    }

                    double dsum = rs2.getDouble(2);
                    BinIOHelper.writeDouble(os, dsum);
                }
                rs2.close();
                BinIOHelper.writeInteger(os, keyId);
            }
            rs.close();
            endindex = endindex + 1000 * 100;
            startindex = startindex + 1000 * 100;
        } while ((startindex) <= gindex);

        statement.close();
        valueStatement.close();
    }

}
