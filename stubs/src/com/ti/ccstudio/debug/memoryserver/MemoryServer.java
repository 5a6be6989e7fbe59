package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegion;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the memory server of the stand-in target: one page handler per memory page, and the
 * clients it calls back, on the caller's thread, when they must refresh.
 */
public class MemoryServer implements IMemoryServer
{
    private volatile ArrayList<MemoryPageHandler> fPages = new ArrayList<MemoryPageHandler>();
    private final List<IClientRefreshRequiredEventHandler> fHandlers = new CopyOnWriteArrayList<IClientRefreshRequiredEventHandler>();

    public ArrayList<MemoryPageHandler> getMemoryPageHandlerList()
    {
        return fPages;
    }

    /** Replaces the pages with the given number of pages, each with an empty memory map. */
    public void setPageCount(int count)
    {
        ArrayList<MemoryPageHandler> pages = new ArrayList<MemoryPageHandler>();
        for (int i = 0; i < count; i++)
        {
            pages.add(new MemoryPageHandler(i));
        }
        fPages = pages;
    }

    /**
     * Adds the region of length addresses from start to the map of the given page.
     * @return false when the map already had it
     * @throws IndexOutOfBoundsException when the target has no such page
     */
    public boolean addRegion(int page, long start, long length, boolean read, boolean write)
    {
        return fPages.get(page).getMemoryMapRegionList().add(new MemoryMapRegion(start, start + length - 1, read, write));
    }

    public void registerForRefreshRequiredCallback(IClientRefreshRequiredEventHandler handler)
    {
        fHandlers.add(handler);
    }

    public void unRegisterForRefreshRequiredCallback(IClientRefreshRequiredEventHandler handler, boolean flag)
    {
        fHandlers.remove(handler);
    }

    public void fireRefreshRequired(EnumReasonForRefresh reason)
    {
        for (IClientRefreshRequiredEventHandler handler : fHandlers)
        {
            handler.handleClientRefreshRequiredEvent(new EventObject(this), new RefreshRequiredEventArgs(reason));
        }
    }
}
