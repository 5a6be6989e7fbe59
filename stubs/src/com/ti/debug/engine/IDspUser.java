package com.ti.debug.engine;

import com.ti.debug.engine.events.types.ISimpleEvent;

/**
 * Stand-in for a user handle on a target's debug engine.
 */
public interface IDspUser
{
    /** @return a snapshot of the GEL files loaded on the target */
    IGelFiles getGelFiles();

    /** @return the event fired after every change of the GEL file list */
    ISimpleEvent onGelFileListChanged();
}
