package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Stand-in for the debugger's application context, the root of a session's contexts. Its console
 * is the process's standard output.
 */
public class ApplicationDMContext implements IDMContext
{
    private final DsfSession fSession;

    public ApplicationDMContext(DsfSession session)
    {
        fSession = session;
    }

    public String getSessionId()
    {
        return fSession.getId();
    }

    public IDMContext[] getParents()
    {
        return new IDMContext[0];
    }

    public void fireConsoleOutput(String text, String type)
    {
        System.out.println("[" + type + "] " + text); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
