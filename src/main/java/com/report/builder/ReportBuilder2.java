/*
 * ReportBuilder2 reads a report into MaxCells through a ReaderFactory and, when the reader asks
 * for it, rebuilds those cells through a CellTransfer over the shared SheetModel context. A reader
 * factory must be set, via setReaderFactory or getReaderFactory, before build, because the
 * constructors leave it null. Data and objects added before build go into the context's variable
 * table, and getCells is read after build.
 */
package com.report.builder;

import com.garlevik.ObjectConst;
import com.calvevio.grid.MaxCells;
import com.calvevio.reader.ReaderFactory;
import com.calvevio.report.MaxReportInfoFace;
import com.report.reader.TmaxReportReader;

public class ReportBuilder2 {
    private MaxReportInfoFace reportInfo = null;
    private SheetModel context = null;
    private MaxCells cells = null;
    private String instanceID = null;
    private ReaderFactory readerFactory = null;

    public ReportBuilder2() {
        context = new SheetModel();
    }

    public ReportBuilder2(MaxReportInfoFace reportInfo) {
        this();
        this.reportInfo = reportInfo;
    }


    /**
     * An argument that is not a ReaderFactory keeps the current reader, or falls back to a new
     * TmaxReportReader when none is set.
     */
    public void setReaderFactory(Object rf) {
        if (rf instanceof ReaderFactory) {
            readerFactory = (ReaderFactory) rf;
        }
        if (readerFactory == null) {
            readerFactory = new TmaxReportReader();
        }
    }

    /**
     * 获取报表工厂模型
     */
    public ReaderFactory getReaderFactory() {
        if (this.readerFactory == null) {
            this.readerFactory = new TmaxReportReader();
        }
        return this.readerFactory;
    }


    public void build() throws Exception {
        if (this.readerFactory == null) {
            throw new Exception("没有有效的报表构造器");
        }
        if (reportInfo != null) {
            //设置要读入的文件
            readerFactory.setProperty((short) 30009, reportInfo.getReportFileName());

        }
        // The reader gets the context, and two of its properties are copied into the context
        // before readReport runs.
        readerFactory.setProperty((short) 30010, context);
        context.setProperty((short) 30021, readerFactory.getProperty((short) 30021));
        context.setProperty((short) 30020, readerFactory.getProperty((short) 30020));
        Object _cells = readerFactory.readReport();
        // A null result is accepted, while any object that is not a MaxCells aborts the build.
        if (_cells != null && _cells instanceof MaxCells == false) {
            throw new Exception("reader Factory 返回了错误的类型");
        } else {
            cells = (MaxCells)_cells;
        }


        //转译数据
        //如果不是 直接读取模式，需要进一步处理
        if (readerFactory.needReBuild()) {
            CellTransfer transfer = new CellTransfer();
            if (cells != null) {
                transfer.setTransfer(cells, context);
                transfer.transferCells(); //转译计算公式
            }
            // buildCells runs even when the reader returned no cells.
            context.buildCells();
            //转码输出
            this.cells = new MaxCells(1, 1);
            transfer.setTransfer(cells, context);
            cells = transfer.transferMaxCells();
            transfer = null;
        }
        // This is reached only when the build succeeds, since any exception above skips clearing
        // the reader's properties.
        readerFactory.clearProperty();
    }



    /**
     * This requires build to have left non-null cells, and it sets two properties on them to 1 on
     * every call.
     */
    public MaxCells getCells() {
        cells.setProperty((short) 30005, ObjectConst.getInteger(1));
        cells.setProperty((short) 30006, ObjectConst.getInteger(1));
        return cells;
    }


    /**
     * After this, addData, addObject and setInstanceID would dereference a null context.
     */
    public void clear() {
        context = null;
    }




    /**
     * 向数据模型中添加数据
     *
     * @param varName 变量名称
     * @param data    对应的数据
     */
    public void addData(Object varName, Object data) {
        this.context.getVarTable().putData(varName, data);
    }


    /**
     * 向数据模型中添加对象
     */
    public void addObject(Object varName, Object obj) {
        this.context.getVarTable().putObject(varName, obj);
    }


    public String getInstanceID() {
        return instanceID;
    }


    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
        this.context.setInstanceID(instanceID);
    }




}
