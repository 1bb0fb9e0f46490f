/*
 * Resolves a named variable to a value when parsed: warn-prefixed names come straight from the
 * variable table, other names from the report engine's parameters, converted by parameter type
 * and, for some types, evaluated as an expression.
 */
package com.galvitor.values;

import com.garlevik.StringHelper;
import com.garlevik.VariableTool;
import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.report.MaxReportEngineFace;
import com.galvitor.symbol.ExpressionParser;

public class VariableReference extends AbstractVariable {

    public VariableReference(String variableName) {
        baseName = variableName;
    }

    public boolean isConstant() {
        return false;
    }

    public boolean isNULL() {
        // Tests the name, not the resolved value.
        if (baseName == null) {
            return true;
        }
        return false;
    }

    /**
     * 取预警变量(名称以warn开头)的值
     */
    private Object getWarningValue(VariableTable variables) {
        if (baseName == null) {
            return null;
        }
        String test = baseName.toLowerCase();
        // The match ignores case, so WarnLevel and warnLevel both qualify.
        if (!test.startsWith("warn")) {
            return null;
        }
        return variables.getObject(baseName);
    }

    // 先取预警变量,否则按报表参数取值,并按参数类型转换
    public void parse(Object context) throws ParseException {
        VariableTable variables = (VariableTable) context;
        baseValue = getWarningValue(variables);
        // A null warning value falls through to the report parameter lookup.
        if (baseValue != null) {
            return;
        }

        String type = null;
        Object objReport = variables.getObject("ReportEngine");
        // Without a MaxReportEngineFace under ReportEngine, baseValue stays null and nothing
        // further runs.
        if (objReport instanceof MaxReportEngineFace) {
            MaxReportEngineFace report = (MaxReportEngineFace) objReport;
            baseValue = report.getParamValue(baseName, true);
            // The type is read even if the value is null; a missing type becomes empty and matches
            // no branch, leaving the value unconverted.
            type = report.getParamType(baseName);
        }
        if (type == null)
            type = "";
        if (baseValue != null) {
            boolean isExpression = false;
            //对字符串类型的参数,去掉首尾的'
            if (type.equalsIgnoreCase("StringParam")) {
                String exp = String.valueOf(baseValue);
                // The last character is dropped whatever it is: 'abc' becomes abc.
                if (exp.startsWith("'"))
                    baseValue = exp.substring(1, exp.length() - 1);
            } else if (type.equalsIgnoreCase("NumberParam")) {
                baseValue = VariableTool.parse(baseValue);
            } else if (type.equalsIgnoreCase("DateTimeParam")) {
                baseValue = VariableTool.parseToDate(String.valueOf(baseValue));
            } else if (type.equalsIgnoreCase("ArrayParam")) {
                //对数组类型的参数,要加list标示
                String exp = String.valueOf(baseValue);
                // With a value of ('a','b') this yields list("a","b"), which is then parsed as an
                // expression.
                exp = StringHelper.replace(exp, "'", "\"");
                baseValue = "list" + exp;
                isExpression = true;
            } else if (type.equalsIgnoreCase("AnytypeParam")) {
                //任意类型的参数按表达式处理
                isExpression = true;
            }
            // A parse error or exception leaves baseValue as it was before parsing, such as the
            // list-prefixed string.
            if (isExpression)
                try {
                    ExpressionParser parser = new ExpressionParser(new GridVariableFactory(), variables);
                    parser.parseExpression(baseValue.toString());
                    if (!parser.hasError())
                        baseValue = parser.getValue();
                    parser = null;
                } catch (Exception ex) { //解析失败时保留原值
                }
        }

    }

    public boolean checkParam() {
        // Always reports the parameter as valid.
        return true;
    }
}
