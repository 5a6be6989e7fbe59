package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegionList;

/**
 * Stand-in for the memory server's handler of one memory page and its memory map.
 */
public class MemoryPageHandler
{
    private final int fPageNumber;
    private final MemoryMapRegionList fRegionList = new MemoryMapRegionList();

    public MemoryPageHandler(int pageNumber)
    {
        fPageNumber = pageNumber;
    }

    public int getMemoryPageNumber()
    {
        return fPageNumber;
    }

    public MemoryMapRegionList getMemoryMapRegionList()
    {
        return fRegionList;
    }
}
