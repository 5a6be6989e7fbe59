package com.ti.ccstudio.debug;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the debugger's core plug-in: completes a request monitor with an error status.
 */
public class CCSDebugPlugin
{
    public static final String PLUGIN_ID = "stubs"; //$NON-NLS-1$

    public static void failRequest(RequestMonitor rm, int code, String message)
    {
        rm.setStatus(new Status(IStatus.ERROR, PLUGIN_ID, code, message, null));
        rm.done();
    }

    public static void failRequest(RequestMonitor rm, int code, Throwable exception)
    {
        rm.setStatus(new Status(IStatus.ERROR, PLUGIN_ID, code, exception.getMessage(), exception));
        rm.done();
    }
}
