package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.debug.engine.DspTask;
import com.ti.debug.engine.IDspTask;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Stand-in for the debugger's thread context, which here is also the stand-in target: its task
 * (the GEL engine), its memory server and its connection. Each connect reads the memory pages from
 * the system property memory.pages (names separated by commas, default "Program,Data") and the
 * hidden ones from memory.hiddenPages, and starts with an empty memory map. While disconnected
 * there are no memory spaces and every page is hidden.
 */
public class ThreadDMContext implements IDMContext
{
    private final ApplicationDMContext fParent;
    private final MemoryServer fMemoryServer = new MemoryServer();
    private final MemoryDMContext fMemoryDMContext = new MemoryDMContext(fMemoryServer);
    private final DspTask fDspTask = new DspTask(fMemoryServer);
    private volatile String[] fPageNames;
    private volatile List<String> fHiddenPages;
    private volatile boolean fConnected;

    public ThreadDMContext(ApplicationDMContext parent)
    {
        fParent = parent;
        connect();
    }

    public String getSessionId()
    {
        return fParent.getSessionId();
    }

    public IDMContext[] getParents()
    {
        return new IDMContext[] { fParent };
    }

    public MemoryDMContext getMemoryDMContext()
    {
        return fMemoryDMContext;
    }

    public IDspTask getDspTask()
    {
        return fDspTask;
    }

    public String[] getMemorySpaces()
    {
        return Arrays.stream(fPageNames).filter(name -> fConnected && !fHiddenPages.contains(name)).toArray(String[]::new);
    }

    public String getMemoryPageName(int page)
    {
        return fPageNames[page];
    }

    public boolean isMemoryPageHidden(int page)
    {
        return !fConnected || fHiddenPages.contains(fPageNames[page]);
    }

    public void connect()
    {
        fPageNames = System.getProperty("memory.pages", "Program,Data").split(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        fHiddenPages = Arrays.asList(System.getProperty("memory.hiddenPages", "").split(",")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        fMemoryServer.setPageCount(fPageNames.length);
        fConnected = true;
        fMemoryServer.fireRefreshRequired(EnumReasonForRefresh.TARGET_CONNECTED);
    }

    public void disconnect()
    {
        fConnected = false;
        fMemoryServer.fireRefreshRequired(EnumReasonForRefresh.TARGET_DISCONNECTED);
    }

    public void reset()
    {
        fMemoryServer.fireRefreshRequired(EnumReasonForRefresh.TARGET_RESET);
    }
}
