package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.MemoryPageHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;

import java.util.ArrayList;

/**
 * Stand-in for the memory server of a debug thread: its memory pages, and the clients it calls
 * back when they must refresh.
 */
public interface IMemoryServer
{
    ArrayList<MemoryPageHandler> getMemoryPageHandlerList();

    void registerForRefreshRequiredCallback(IClientRefreshRequiredEventHandler handler);

    /** The stand-in does not use the flag. */
    void unRegisterForRefreshRequiredCallback(IClientRefreshRequiredEventHandler handler, boolean flag);
}
