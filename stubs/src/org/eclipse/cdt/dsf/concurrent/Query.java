package org.eclipse.cdt.dsf.concurrent;

/**
 * Stand-in for DSF's query: run on the session's executor, it calls execute() with a request
 * monitor that the query completes by calling done().
 */
public abstract class Query<V> implements Runnable
{
    public void run()
    {
        execute(new DataRequestMonitor<V>(Runnable::run, null));
    }

    protected abstract void execute(DataRequestMonitor<V> rm);
}
