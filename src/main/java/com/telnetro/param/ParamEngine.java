/*
 * Wraps a parameter definition and, when it names a data source, a DataSourceEngine built for it.
 * Executing the parameter runs that engine, and the result is the records map from the engine's
 * source metadata. Only the constructor taking the definition builds the engine and sets a new
 * instance id; the no-argument one leaves both unset.
 */
package com.telnetro.param;

import com.calvevio.datasource.MaxDataSourceEngineFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.param.MaxParamEngineFace;
import com.elriLix.export.CubeSourceMetaData;
import com.elriLix.export.DataSourceEngine;

import java.util.HashMap;
import java.util.Map;

public class ParamEngine implements MaxParamEngineFace {
    private MaxParamBaseFace					paramInfo   = null;
    private MaxDataSourceEngineFace   dataSourceEngine = null;

    public ParamEngine() {
        super();
    }

    public ParamEngine(MaxParamBaseFace info) {
        this();
        paramInfo = info;
        // initEngine needs paramInfo set, since it reads its data source and writes its instance
        // id.
        initEngine();
    }


    @Override
    public MaxParamBaseFace getParamInfo() {
        return paramInfo;
    }

    private void initEngine() {
        if (dataSourceEngine == null) {
            MaxRootDataSourceFace datasource = getParamInfo().getDataSource();
            if (datasource != null) {
                try {
                    dataSourceEngine = new DataSourceEngine(datasource);
                } catch (Exception e) {
                    // On a failed creation the engine stays null, so execParamEngine does nothing
                    // and getResultData returns an empty map.
                    dataSourceEngine = null;
                }
            }
        }
        // instance id: current time in millis followed by three random digits
        String instanceID = new StringBuffer(new Long(System.currentTimeMillis()).toString()).append(new Double(Math.random()).toString().substring(2, 5)).
                toString();
        paramInfo.setInstanceID(instanceID);
    }

    @Override
    public MaxDataSourceEngineFace getDataSourceEngine() {
        return dataSourceEngine;
    }

    @Override
    public void cacheParamEngine() throws Exception {

    }

    @Override
    public void execParamEngine() throws Exception {
        if (dataSourceEngine != null) {
            dataSourceEngine.execDataSourceEngine();
        }
    }

    @Override
    public Map getResultData() {
        Map<Object, Map> ret = new HashMap<Object, Map>();

        if (dataSourceEngine == null) {
            return ret;
        }

        try {
            // Any exception here, including a failed cast when the metadata is not
            // CubeSourceMetaData, yields a new empty map.
            return ((CubeSourceMetaData) dataSourceEngine.getSourceMetaData()).records;
        } catch (Exception e) {
            return new HashMap<Object, Map>();
        }
    }
}
