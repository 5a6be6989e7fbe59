package com.ti.ccstudio.debug.memoryserver.public_events;

import java.util.EventObject;

/**
 * Stand-in for a memory server client that is called back when it must refresh.
 */
public interface IClientRefreshRequiredEventHandler
{
    void handleClientRefreshRequiredEvent(EventObject sender, RefreshRequiredEventArgs args);
}
