/*
 * Wraps one XmlBeans project node and its owning Project behind MaxBaseComponentFace. Name,
 * display name, description and tag are read from and written to the wrapped node. The instance ID
 * is kept here and written into the node only while serializing. Child lookup searches the node's
 * children by name, ignoring case, and descends into directory nodes. A match is wrapped in the
 * control class registered for its node class and bound to the same project. Subclasses must
 * supply ana_other_pro_values and find_all_element_objects, because the base versions throw.
 */
package com.welvoLio.components;

import com.maxcontrol.maxproject.TmaxBaseComponent;
import com.maxcontrol.maxproject.TmaxDataBaseInfoList;
import com.maxcontrol.maxproject.TmaxDataSourceList;
import com.maxcontrol.maxproject.TmaxDirectoryInfo;
import com.maxcontrol.maxproject.TmaxParamList;
import com.maxcontrol.maxproject.TmaxReportInfoList;
import com.calvevio.MaxBaseComponentFace;
import com.calvevio.MaxDirectoryInfoFace;
import com.calvevio.MaxProjectFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.pelnovia.props.ControlClassRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectComponent extends XmlComponent implements MaxBaseComponentFace {
    /**
     * Held apart from the node. _toXmlText copies it into the node only for the duration of one
     * serialization.
     */
    private String instanceID = null;

    protected TmaxBaseComponent baseComponent = null;
    protected Project thisProject = null;

    /**
     * Leaves baseComponent null. __createItemInstance reaches this through newInstance and then
     * calls bind; until then the getters throw NullPointerException.
     */
    public ProjectComponent() throws Exception {
    }

    public ProjectComponent(TmaxBaseComponent item, Project proj) throws Exception {
        // A null node is rejected, but proj may be null.
        if (item == null)
            throw new Exception("project item error.");
        baseComponent = item;
        thisProject = proj;
    }

    public String getName() {
        return baseComponent.getName();
    }

    public String getDisplayname() {
        return baseComponent.getDisplayName();
    }

    public void setDisplayname(String str) {
        baseComponent.setDisplayName(str);
    }

    public String getDescriptiontext() {
        return baseComponent.getDescriptionText();
    }

    public void setDescriptiontext(String str) {
        baseComponent.setDescriptionText(str);
    }

    public void setInstanceID(String str) {
        instanceID = str;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public int getTag() {
        return baseComponent.getTag();
    }

    protected Object getOtherProp(String proName) {
        if (proName == null)
            return null;
        // A fresh map is built on every call. A failure, including the base class's own throw, is
        // swallowed, so the result is simply null.
        HashMap values = new HashMap();
        try {
            ana_other_pro_values(values);
        } catch (Exception e) {
        }
        // Lookup uses the lower-cased name, so subclasses must store their keys in lower case.
        proName = proName.toLowerCase();
        return values.get(proName);
    }

    protected void ana_other_pro_values(HashMap values) throws Exception {
        throw new Exception("Class:" + (this.getClass()).getName() +
                " can not use this ana_other_pro_values.");
    }

    protected String getOtherProp() {
        return baseComponent.getOtherProp();
    }

    /**
     * Derives a short type name from the node's implementation class, e.g. TmaxReportInfoImpl
     * becomes ReportInfoImpl after dropping Tmax, then ReportInfo after cutting at Impl.
     */
    public String getItemType() {
        if (baseComponent == null) {
            return "i don not know this type.";
        }
        Class c = baseComponent.getClass();
        String sType = c.getName();
        int index = -1;
        if ((index = sType.lastIndexOf(".")) > 0)
            sType = sType.substring(index + 1);
        if ((index = sType.indexOf("Tmax")) != -1) {
            sType = sType.substring("Tmax".length());
        }
        if ((index = sType.indexOf("Impl")) != -1) {
            sType = sType.substring(0, index);
        }

        // Every directory variant collapses to one type, e.g. ReportDirectory gives DirectoryInfo.
        if (sType.endsWith("Directory")) {
            return "DirectoryInfo";
        }
        return sType;
    }

    protected void find_all_element_objects(List restr_list) throws Exception {
        throw new Exception("Class:" + (this.getClass()).getName() +
                " can not use this find_all_element_objects.");
    }

    /**
     * The subclass fills the list, which is copied into a ProjectComponent array. Any element that
     * is not a ProjectComponent makes toArray throw ArrayStoreException.
     */
    protected MaxBaseComponentFace[] get_allElements() throws Exception {
        List restr_list = new ArrayList();
        find_all_element_objects(restr_list);
        MaxBaseComponentFace[] mbs = new ProjectComponent[restr_list.size()];
        restr_list.toArray(mbs);
        return mbs;
    }

    private void bind(TmaxBaseComponent item, Project proj) {
        baseComponent = item;
        thisProject = proj;
    }

    /**
     * Depth-first, first-match search below node. A null node throws, and a null or empty name
     * returns null. Recursion re-enters this synchronized method on the same thread, which Java
     * permits.
     */
    protected synchronized TmaxBaseComponent __getProjectItem(TmaxBaseComponent node, String itemName)
            throws Exception {
        if (node == null)
            throw new Exception("can not find project item:" + itemName);
        if (itemName == null || itemName.length() <= 0)
            return null;
        TmaxBaseComponent rv = null;
        String pathExpression = "declare namespace dt = 'http://Maxcontrol.com/Maxproject'" +
                "*";
        // The wildcard step selects each child element of node, in document order.
        XmlObject[] xos = node.selectPath(pathExpression);
        TmaxBaseComponent item = null;
        for (int i = 0; i < xos.length; i++) {
            item = (TmaxBaseComponent) xos[i];
            if (item instanceof TmaxDirectoryInfo) {
                // A directory whose own name matches wins before its contents are searched.
                if (itemName.equalsIgnoreCase(item.getName())) {
                    rv = item;
                    break;
                }
                // A child directory is never null, so the recursive call does not throw; it
                // returns null when nothing matches.
                rv = (TmaxBaseComponent) __getProjectItem((TmaxDirectoryInfo) item, itemName);
            } else if (itemName.equalsIgnoreCase(item.getName())) {
                rv = item;
                break;
            }
            // Stops at the first match found inside a subdirectory, so earlier siblings take
            // precedence over later ones.
            if (rv != null)
                break;
        }
        return rv;
    }

    /**
     * 根据TmaxBaseComponent 的实现类创建控件
     */
    protected MaxBaseComponentFace __createItemInstance(TmaxBaseComponent baseItem)
            throws Exception {
        if (baseItem == null)
            throw new Exception("base item is null.");
        String className = baseItem.getClass().getName();
        // The registry is keyed by the node's implementation class name. The registered class
        // needs a public no-arg constructor and must extend ProjectComponent, or the cast fails.
        Class<?> cls = ControlClassRegistry.get_ControlClass(className);
        ProjectComponent component = (ProjectComponent) cls.newInstance();
        // The new wrapper shares this component's project.
        component.bind(baseItem, this.thisProject);

        return component;
    }

    /**
     * Searches from this component's own node and returns null when no descendant has the name.
     */
    protected MaxBaseComponentFace getItem(String itemName) throws Exception {
        TmaxBaseComponent baseItem = null;
        baseItem = __getProjectItem(baseComponent, itemName);
        if (baseItem == null)
            return null;
        return __createItemInstance(baseItem);
    }

    protected TmaxBaseComponent[] __getItems_noDir() throws Exception {
        if (baseComponent == null)
            throw new Exception("error(__getItems):" + getClass().getName());

        String pathExpression = "declare namespace dt = 'http://Maxcontrol.com/Maxproject'" +
                "*";
        XmlObject[] xos = baseComponent.selectPath(pathExpression);

        // The first pass counts the children that are not directories so the array can be sized
        // exactly, e.g. children file, directory, file give length 2. Only direct children are
        // returned.
        int fileCount = 0;
        for (int i = 0; i < xos.length; i++) {
            if (xos[i] instanceof TmaxDirectoryInfo) {
                continue;
            }
            fileCount++;
        }

        TmaxBaseComponent[] mbcs = new TmaxBaseComponent[fileCount];
        fileCount = 0;
        for (int i = 0; i < xos.length; i++) {
            if (xos[i] instanceof TmaxDirectoryInfo) {
                continue;
            }
            mbcs[fileCount++] = (TmaxBaseComponent) xos[i];
        }
        return mbcs;
    }

    public MaxProjectFace getProject() {
        return thisProject;
    }

    protected void _toXmlText(StringBuffer buffer, Object xmlHeader) {
        // The node is mutated while it is written, so the shared lock keeps other serializers from
        // seeing the temporary name.
        synchronized (AppConstants.LOCK_TOXML) {
            XmlOptions xmlOptions = new XmlOptions();
            XmlCursor cursor = baseComponent.newCursor();
            // The output root is named after the node's own element local name, with no namespace.
            xmlOptions.setSaveSyntheticDocumentElement(
                    XmlBeans.getQName("", cursor.getName().getLocalPart()));
            cursor.dispose();
            xmlOptions.setSaveOuter();
            xmlOptions.setCharacterEncoding("utf-8");

            String currentName = baseComponent.getName();
            String currentInstanceID = baseComponent.getInstanceID();
            // UseName keeps the plain name and is not restored afterwards.
            baseComponent.setUseName(baseComponent.getName());
            if (instanceID != null) {
                baseComponent.setInstanceID(instanceID);
                // For name Sales and instance ID 2, the node is written as Sales2 with instance ID
                // 2.
                baseComponent.setName(baseComponent.getName() + instanceID);
            }
            String xml = baseComponent.xmlText(xmlOptions);
            buffer.append(xml);
            buffer.append(AppConstants.LINE_SEPARATOR);
            // Puts back the name and instance ID read before the change. When instanceID is null
            // this rewrites the same values.
            baseComponent.setName(currentName);
            baseComponent.setInstanceID(currentInstanceID);
        }
    }

    public MaxDirectoryInfoFace getParentDirectory() {
        XmlCursor c = baseComponent.newCursor();
        c.toParent();
        XmlObject rv = c.getObject();
        if (rv instanceof TmaxDirectoryInfo) {
            // These four directory kinds are top-level lists, so they count as having no parent
            // directory.
            if ((rv instanceof TmaxDataBaseInfoList) ||
                    (rv instanceof TmaxDataSourceList) ||
                    (rv instanceof TmaxReportInfoList) ||
                    (rv instanceof TmaxParamList)) {
                return null;
            }
        } else {
            return null;
        }
        try {
            return (MaxDirectoryInfoFace) __createItemInstance((TmaxBaseComponent) rv);
        } catch (Exception e) {
            // If no registered control class can be instantiated, the result is null rather than
            // an exception.
            return null;
        }
    }
}
