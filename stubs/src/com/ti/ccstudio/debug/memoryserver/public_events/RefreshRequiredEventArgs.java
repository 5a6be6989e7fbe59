package com.ti.ccstudio.debug.memoryserver.public_events;

import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;

/**
 * Stand-in for the arguments of a refresh callback: why the client must refresh.
 */
public class RefreshRequiredEventArgs
{
    private final EnumReasonForRefresh fReason;

    public RefreshRequiredEventArgs(EnumReasonForRefresh reason)
    {
        fReason = reason;
    }

    public EnumReasonForRefresh getReason()
    {
        return fReason;
    }
}
