package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Stand-in for the debugger's UI utilities. There is one debug session, started and connected
 * when this class is first used, and its thread is always the active one.
 */
public class DebugUIUtils
{
    private static final ThreadDMContext fActiveThread = new ThreadDMContext(new ApplicationDMContext(DsfSession.startSession()));

    public static ThreadDMContext getActiveDebugThreadDMContext()
    {
        return fActiveThread;
    }
}
