/*
 * Keeps one shared registry of function definitions, parsed from an XML document, and turns them
 * into evaluator objects when a name is requested. A load call fills the shared functions list,
 * and every lookup then scans that list by name without regard to case. Matching definitions are
 * built by reflection from their class name and may be kept in a SymbolTable cache. Operators are
 * wrapped in Operator objects and cached apart from plain functions. Names with no definition fall
 * back to a cell lookup through the variable table, so setVarTable and a load must both come
 * before lookups.
 */
package com.galvitor.symbol;

import com.maxcontrol.maxfunction.TmaxFunction;
import com.maxcontrol.maxfunction.TmaxFunctionsDocument;
import com.maxcontrol.maxfunction.TmaxFunctionsDocument.TmaxFunctions;
import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.MathCommandFace;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * <p>
 * 这个类的目的是帮助装载计算函数。计算函数列表是用一个XML文件来维护的。 所装载的函数一般不会默认地给出的。 当提出请求时，函数调用者只会被实例化。
 * 因此，你可以在函数列表上放许多函数，而不用担心它们拖延了性能。
 *
 */

public class FunctionRegistry {
  private static FunctionRegistry instance;
  private TmaxFunctionsDocument document;
  private TmaxFunctions functions = null;
  private SymbolTable cache = new SymbolTable();
  /**
   * Only the no-argument loadFunConfig sets this flag. The path and stream overloads leave it
   * false, so they can run again until the default resource has been loaded.
   */
  private boolean loaded = false; //配置文件是否已经装入
  private VariableTable varTable; //用于查找当前单元格

  /**
   *
   * 保证注册表只有一个实例在运行。
   *
   * @return 函数样本对象
   */
  public static FunctionRegistry getInstance() {
    if (instance == null) {
      instance = new FunctionRegistry();
    }
    return instance;
  }

  public void setVarTable(VariableTable vt) {
    varTable = vt;
  }

  /**
   * 从类路径加载默认配置文件 com/calvevio/grid/definefun/fun.xml
   */
  public void loadFunConfig() throws Exception {
    // After a successful default load, later calls return at once without reading the resource
    // again.
    if (loaded) {
      return;
    }
    try {
      InputStream is = this.getClass().getClassLoader().getResourceAsStream("com/calvevio/grid/definefun/fun.xml");
      if (is == null) {
        throw new RuntimeException("未发现资源文件 fun");
      } else {
        loadFunConfig(is);
      }
    } catch (Exception ex) {
      // Every failure is wrapped here, including the missing-resource exception thrown just above,
      // so loaded stays false and a later call tries again.
      throw new RuntimeException("装载资源文件fun时出错", ex);
    }
    loaded = true;
  }

  /**
   * 重新装载默认配置文件
   */
  public void reloadFunConfig() throws Exception {
    // Clearing the flag lets the guard in loadFunConfig pass, so the resource is parsed again.
    loaded = false;
    loadFunConfig();
  }

  /**
   * 装载指定路径的配置文件
   *
   * @param xmlFile 文件路径
   */
  public void loadFunConfig(String xmlFile) throws Exception {
    if (loaded) {
      return;
    }
    File inFile = new File(xmlFile);
    // A missing file is not an error: it leaves an empty definition list, so every function lookup
    // then finds nothing.
    if (!inFile.exists()) {
      document = TmaxFunctionsDocument.Factory.newInstance();
      functions = document.addNewTmaxFunctions();
      return;
    }
    try {
      FileInputStream fis = new FileInputStream(inFile);
      loadFunConfig(fis);
      fis.close();
    } catch (Exception ex) {
      throw new Exception("读取函数定义列表错误");
    }
  }

  /**
   * 装载配置文件的数据流
   *
   * @param is 数据流
   */
  public void loadFunConfig(InputStream is) throws Exception {
    if (loaded) {
      return;
    }
    try {
      // If parsing fails, functions stays null rather than keeping the previous list.
      functions = null;
      document = TmaxFunctionsDocument.Factory.parse(is);
      functions = document.getTmaxFunctions();
    }
    catch (Exception ex) {
      throw new Exception(ex.getMessage());
    }
  }

  /**
   *
   * 通过它的名字找到函数定义。函数定义是设置在XMl文件内的。
   *
   * @param key 操作符的名字
   * @return 找到的函数的定义或者为空
   */
  private TmaxFunction findFunction(String key) {
    if (key == null || key.length() <= 0) {
      return null;
    }
    // Lowercasing does not change the match, which ignores case anyway. A definition named "SUM"
    // matches the key "sum".
    key = key.toLowerCase();
    for (int i = 0; i < functions.sizeOfTmaxFunctionArray(); i++) {
      TmaxFunction function = functions.getTmaxFunctionArray(i);
      if (key.equalsIgnoreCase(function.getName())) {
        return function;
      }
    }
    return null;
  }

  /**
   * 在公式中查找单元格类函数
   *
   * @param cellName 单元格名称
   */
  private MathCommandFace findCellFunction(String cellName) {
    MathCommandFace temp = null;
    // The current sheet is expected in the variable table under "currCells". If the named cell
    // exists, the one shared "Cells" function object is returned, not an object for that cell.
    SheetModel sheetModel = (SheetModel) varTable.getObject("currCells");
    if (sheetModel != null) {
      GridCell cc = sheetModel.getCell(cellName);
      if (cc != null) {
        TmaxFunction tf = this.findFunction("Cells");
        temp = this.cachedFunction(tf);
      }
    }
    return temp;
  }

  /**
   * 从函数定义中如何实例化一个类
   */
  private MathCommandFace instantiate(TmaxFunction function) {
    try {
      // The class named by the definition needs a public no-argument constructor. Any failure here
      // becomes a RuntimeException that names the class.
      Class c = Class.forName(function.getClassName());
      return (MathCommandFace) c.newInstance();
    }
    catch (Exception e) {
      throw new RuntimeException("函数无法装载类：" + function.getClassName());
    }
  }

  /**
   *
   * 给函数定义取得函数方法对象，可能的话从缓冲中取
   *
   * @param function 函数定义
   * @return 函数方法对象
   */
  private MathCommandFace cachedFunction(TmaxFunction function) {
    if (function == null) {
      return null;
    }
    // Dynamic and operator definitions skip the cache read and get a fresh instance on every call.
    if (function.getIsDynamic() || function.getIsOperator()) {
    } else {
      MathCommandFace o = (MathCommandFace) cache.get(function.getName());
      if (o != null) {
        return o;
      }
    }
    MathCommandFace o = instantiate(function);
      // The instance is stored when the isDynamic attribute is absent and the definition is no
      // operator: getOperator keeps its Operator under the same name.
      if(!function.isSetIsDynamic() && !function.getIsOperator()) {
      	cache.put(function.getName().toLowerCase(), o);
      }
    return o;
  }

  /**
   * 根据名字获得一个函数对象。从XML文件装载的函数定义中建立这个对象。为了只建立一次并且更快的查找，它可以在缓冲中找到。
   * 如果XML文件中没有这个函数，就按单元格名称查找。
   *
   * @param name 操作符的名字
   * @return 函数方法对象
   */
  private MathCommandFace lookupFunction(String name) {
    if (name == null || name.length() <= 0) {
      return null;
    }
    name = name.toLowerCase();
    TmaxFunction function = findFunction(name);
    if (function != null) {
      return cachedFunction(function);
    }
    // For example, "a1" has no definition, so this returns the Cells function if the current sheet
    // has a cell a1, and null otherwise.
    return findCellFunction(name);
  }

  /** 从缓冲或函数定义列表用类生成方法对象 */
  public MathCommandFace getFunction(String key) {
    if (key == null || key.length() <= 0) {
      return null;
    }
    key = key.toLowerCase();
    return lookupFunction(key);
  }

  /**
   * 通过它的名字得到一个操作声明，可以隐藏信息实例对象的细节。实例操作对象是通过从XML文件中查找函数定义来创建的。
   * 为了保证它只生成一次和快速的访问函数，它将被缓冲存储于函数对象的基础上。
   *
   * @param key 操作符的名字
   * @return 操作对象
   */
  public Operator getOperator(String key) {
    if (key == null || key.length() <= 0) {
      return null;
    }
    key = key.toLowerCase();
    return lookupOperator(key);
  }

  /**
   * 为予定的操作名字查找一个操作函数，在运行中允许隐藏实例化明确的类
   *
   * @param name
   *            操作名字
   * @return 操作对象
   */
  private Operator lookupOperator(String name) {
    if (name == null || name.length() <= 0) {
      return null;
    }
    name = name.toLowerCase();
    TmaxFunction function = findFunction(name);
    if (function == null) {
      return null;
    }
    // Only operator definitions that are not dynamic are read from and stored in the cache. Others
    // get a new instance and a new Operator on each call. A definition that is not marked as an
    // operator still yields an Operator.
    if (function.getIsDynamic() || !function.getIsOperator()) {
    } else {
      Operator operator = (Operator) cache.get(function.getName());
      if (operator != null) {
        return operator;
      }
    }
    MathCommandFace o = instantiate(function);
    // The Operator keeps the definition's name as written, and that name is also its cache key.
    Operator operator = new Operator(function.getName(), o);
    if (function.getIsDynamic() || !function.getIsOperator()) {
    } else {
      cache.put(operator.getName(), operator);
    }
    return operator;
  }

  // 测试主函数
  public static void main(String[] args) {
    // Loads the default classpath resource and prints any failure.
    FunctionRegistry ft = FunctionRegistry.getInstance();
    try {
      ft.loadFunConfig();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
