package com.ti.ccstudio.debug.memoryserver.interfaces;

/**
 * Stand-in for a region of target memory: its first and last address.
 */
public interface IMemoryRegion
{
    long getStartAdrs();

    long getEndAdrs();
}
