/*
 * Registers each started session under an id counted from 0, and gives each one a daemon thread
 * for its work.
 */
package org.eclipse.cdt.dsf.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for DSF's session: an id and a single-thread executor on which the session's requests
 * run.
 */
public class DsfSession
{
    private static final Map<String, DsfSession> fSessions = new ConcurrentHashMap<String, DsfSession>();
    private static final AtomicInteger fNextId = new AtomicInteger();

    private final String fId = String.valueOf(fNextId.getAndIncrement());
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "DSF session " + fId); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });

    public static DsfSession startSession()
    {
        DsfSession session = new DsfSession();
        fSessions.put(session.getId(), session);
        return session;
    }

    public static DsfSession getSession(String id)
    {
        return fSessions.get(id);
    }

    public String getId()
    {
        return fId;
    }

    public ExecutorService getExecutor()
    {
        return fExecutor;
    }
}
