/*
 * Adapts a ProjectConfig record to MaxProjectConfigFace, passing name, path, path type and enabled
 * flag to the wrapped instance. It keeps no state of its own, so setters change the wrapped record
 * directly.
 */
package com.prilafen;

import com.maxcontrol.maxprojectsconfig.ProjectConfig;
import com.calvevio.config.MaxProjectConfigFace;

public class ProjectConfigAdapter implements MaxProjectConfigFace {

    /**
     * Null after the no-argument constructor; all accessors need an instance built with the
     * one-argument constructor.
     */
    private ProjectConfig projectConfig = null;

    public ProjectConfigAdapter () {
    }

    public ProjectConfigAdapter (ProjectConfig projectConfig) {
        this.projectConfig = projectConfig;
    }

    public String    getName() {
        return projectConfig.getName();
    }

    public void      setName (String Name) {
        projectConfig.setName(Name);
    }


    public String    getPath() {
       return projectConfig.getPath();
    }

    public void      setPath (String Path) {
        projectConfig.setPath(Path);
    }

    public int       getPathtype() {
        return projectConfig.getPathtype();
    }

    /**
     * The interface spells this setter setPathType, while the getter and the wrapped setter spell
     * it Pathtype.
     */
    public void      setPathType (int PathType) {
        projectConfig.setPathtype(PathType);     
    }

    public void setEnable(boolean enable) {
        projectConfig.setEnable(enable);
    }

    public boolean getEnable() {
        return  projectConfig.getEnable();
    }
}
