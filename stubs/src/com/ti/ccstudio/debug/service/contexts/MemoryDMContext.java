package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;

/**
 * Stand-in for the debugger's memory context: gives the memory server of its thread.
 */
public class MemoryDMContext
{
    private final IMemoryServer fMemoryServer;

    public MemoryDMContext(IMemoryServer memoryServer)
    {
        fMemoryServer = memoryServer;
    }

    public IMemoryServer getMemoryServer()
    {
        return fMemoryServer;
    }
}
