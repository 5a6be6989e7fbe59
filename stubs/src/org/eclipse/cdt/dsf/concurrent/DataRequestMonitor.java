package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

/**
 * Stand-in for DSF's request monitor of a request that returns data of type V.
 */
public class DataRequestMonitor<V> extends RequestMonitor
{
    public DataRequestMonitor(Executor executor, RequestMonitor parent)
    {
        super(executor, parent);
    }
}
