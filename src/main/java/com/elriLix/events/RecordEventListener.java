/*
 * Default listener for record and cube lifecycle events. Every void hook has an empty body and
 * every boolean hook returns true, so a subclass can override only the events it cares about and
 * inherit these defaults for the rest.
 */
package com.elriLix.events;

import com.garlevik.Variant;
import com.pribebex.engine.RecordCursor;
import com.melnozo.cube.OlapCube;

public class RecordEventListener {
    public void OnNextRecord(RecordCursor a_cursor) {
    }

    public void OnCustomWrapData(String varName, Variant varVal, Variant is_null) {
    }

    public boolean OnBeforeBuild(OlapCube cube) {
        return true;
    }

    public void OnAfterBuild(OlapCube cube) {
    }

    public boolean OnActivate(OlapCube cube) {
        return true;
    }

    public boolean OnDeactivate(OlapCube cube) {
        return true;
    }

    public boolean OnBeforeSave(OlapCube cube) {
        return true;
    }

    public void OnAfterSave(OlapCube cube) {
    }

    public boolean OnBeforeLoad(OlapCube cube) {
        return true;
    }

    public void OnAfterLoad(OlapCube cube) {
    }
}
