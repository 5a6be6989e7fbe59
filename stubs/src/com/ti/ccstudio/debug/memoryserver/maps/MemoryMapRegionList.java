package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.TargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the memory map of one memory page: the regions that GEL_MapAdd added to it. The
 * engine's thread adds regions while the UI thread reads them.
 */
public class MemoryMapRegionList
{
    private final CopyOnWriteArrayList<MemoryMapRegion> fRegions = new CopyOnWriteArrayList<MemoryMapRegion>();

    /** @return false when the same region is already in the map */
    public boolean add(MemoryMapRegion region)
    {
        return fRegions.addIfAbsent(region);
    }

    /** The lowest address of the map, 0 when it is empty. */
    public long getMinAdrs()
    {
        return fRegions.stream().mapToLong(MemoryMapRegion::getStartAdrs).min().orElse(0);
    }

    /** The highest address of the map, 0 when it is empty. */
    public long getMaxAdrs()
    {
        return fRegions.stream().mapToLong(MemoryMapRegion::getEndAdrs).max().orElse(0);
    }

    public TargetDeviceInfo getTargetDeviceInfo()
    {
        return new TargetDeviceInfo();
    }

    /**
     * Adds to list, by start address, the regions that overlap the numMaus addresses from start.
     */
    public void getListOfRegionsInAddressRange(long start, long numMaus, List<IMemoryRegion> list)
    {
        long end = start + numMaus - 1;
        fRegions.stream().filter(region -> region.getStartAdrs() <= end && region.getEndAdrs() >= start)
                .sorted(Comparator.comparingLong(MemoryMapRegion::getStartAdrs)).forEach(list::add);
    }
}
