package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;

/**
 * Stand-in for a region of the memory map, as GEL_MapAdd adds it: first and last address and
 * whether it can be read and written.
 */
public record MemoryMapRegion(long start, long end, boolean read, boolean write) implements IMemoryRegion
{
    public long getStartAdrs()
    {
        return start;
    }

    public long getEndAdrs()
    {
        return end;
    }

    /** R, W, RW, or empty for a region that is neither. */
    public String getAttributeString()
    {
        return (read ? "R" : "") + (write ? "W" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
