package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for DSF's request monitor: done() runs handleCompleted() on the monitor's executor,
 * which calls handleSuccess() or handleError() by the status. By default both hand the status to
 * the parent monitor and complete it.
 */
public class RequestMonitor
{
    private final Executor fExecutor;
    private final RequestMonitor fParent;
    private volatile IStatus fStatus = Status.OK_STATUS;

    public RequestMonitor(Executor executor, RequestMonitor parent)
    {
        fExecutor = executor;
        fParent = parent;
    }

    public IStatus getStatus()
    {
        return fStatus;
    }

    public void setStatus(IStatus status)
    {
        fStatus = status;
    }

    public void done()
    {
        fExecutor.execute(this::handleCompleted);
    }

    protected void handleCompleted()
    {
        if (fStatus.isOK())
        {
            handleSuccess();
        }
        else
        {
            handleError();
        }
    }

    protected void handleSuccess()
    {
        if (fParent != null)
        {
            fParent.done();
        }
    }

    protected void handleError()
    {
        if (fParent != null)
        {
            fParent.setStatus(fStatus);
            fParent.done();
        }
    }
}
