package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Stand-in for the memory server's reasons to refresh its clients.
 */
public enum EnumReasonForRefresh
{
    TARGET_RESET, TARGET_RESTARTED, MEMORY_MAP_UPDATE, TARGET_CONNECTED, TARGET_DISCONNECTED
}
