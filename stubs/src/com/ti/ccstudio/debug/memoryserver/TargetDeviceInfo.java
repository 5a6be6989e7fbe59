package com.ti.ccstudio.debug.memoryserver;

/**
 * Stand-in for the target device's description: here one address is one minimum addressable unit.
 */
public class TargetDeviceInfo
{
    public long getNumMausInAddressRange(long start, long end, int page)
    {
        return end - start + 1;
    }
}
