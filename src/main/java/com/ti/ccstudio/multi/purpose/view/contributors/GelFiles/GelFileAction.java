/*
 * Runs a GEL command on each file selected in a table by evaluating it as an expression on the
 * target's debug engine. run defers to the subclass's doActionFor(), which can call
 * doActionFor(cmd). That method walks the selected rows, takes each GelFileStatus row's name as
 * the path, and passes it through doActionFor(cmd, filePath) to execCmd. execCmd builds the call
 * text and submits a DSF Query on the captured session's executor. There the engine's reply either
 * completes the request or fails it and posts an error line to the application's console; the
 * query is not waited on, so run returns before evaluation ends.
 */
package com.ti.ccstudio.multi.purpose.view.contributors.GelFiles;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.multi.purpose.view.contributors.MultipurposeContributorMessages;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.text.MessageFormat;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Table;

public abstract class GelFileAction extends Action
{
    protected Table fTable;

    protected IDspTask fDspTask;

    private ThreadDMContext fTdmc;

    public GelFileAction()
    {
        super();
    }

    public GelFileAction(final String text, IDspTask dspTask, Table table)
    {
        super(text);
        fTable = table;
        fDspTask = dspTask;

        // The debug thread context is captured once, when the action is built. Later evaluations
        // use that session even if the active thread changes; with none active then, they send
        // nothing.
        fTdmc = DebugUIUtils.getActiveDebugThreadDMContext();
    }

    @Override
    public void run()
    {
        doActionFor();
    }

    protected abstract void doActionFor();

    protected void doActionFor(String cmd)
    {
        String filePath = null;
        Object gelFile = null;
        // Rows whose data is not a GelFileStatus are skipped; each matching row gets its own
        // evaluation, so two selected files send two commands.
        for (int i = 0, n = fTable.getSelectionCount(); i < n; i++)
        {
            gelFile = fTable.getSelection()[i].getData();
            if (gelFile instanceof GelFilesView.GelFileStatus)
            {
                filePath = ((GelFilesView.GelFileStatus)gelFile).name;
                doActionFor(cmd, filePath);
            }
        }
    }

    protected void doActionFor(String cmd, String filePath)
    {
        // A null command, or a path that is empty or only whitespace, sends nothing and shows no
        // error.
        if (null == cmd || null == filePath || 0 == filePath.trim().length())
            return;

        execCmd(cmd, filePath);
    }

    private void execCmd(String gelCmd, String filePath)
    {
        // Without a task, or a thread context captured at construction, the command is dropped
        // silently.
        if (null == fDspTask || null == fTdmc)
            return;

        // Backslashes are doubled so the path survives as a quoted string literal: command f with
        // path C:\x\y.gel gives f("C:\\x\\y.gel").
        final String expression = gelCmd + "(\"" + filePath.replace("\\", "\\\\") + "\")";

        // evaluate the command on the session's executor
        DsfSession session = DsfSession.getSession(fTdmc.getSessionId());
        if (null == session)
            return;

        Query<Object> query = new Query<Object>()
        {
            @Override
            protected void execute(final DataRequestMonitor<Object> rm)
            {
                // drm runs its callbacks on the session executor; its handleCompleted finishes rm
                // after dispatch, so the query completes on both success and failure.
                final DataRequestMonitor<Object> drm = new DataRequestMonitor<Object>(session.getExecutor(), rm)
                {
                    @Override
                    protected void handleCompleted()
                    {
                        super.handleCompleted();
                        rm.done();
                    }

                    // The evaluation result is not used, so success needs no handling.
                    @Override
                    protected void handleSuccess()
                    {

                    }

                    @Override
                    protected void handleError()
                    {
                        // The failure is reported on the console of the nearest
                        // ApplicationDMContext ancestor of the captured thread, formatted with the
                        // expression and the status message; with no such ancestor the error is
                        // not shown.
                        ApplicationDMContext applicationDMContext = DMContexts.getAncestorOfType(fTdmc, ApplicationDMContext.class);
                        if (applicationDMContext != null)
                        {
                            // error
                            applicationDMContext.fireConsoleOutput(MessageFormat.format(MultipurposeContributorMessages.GelFileAction_Error, new String[] { expression, getStatus().getMessage() }), "error");
                        }

                    }
                };

                // Evaluate commands with events
                try
                {
                    fDspTask.getExpressionEvaluator().requestEvaluation(expression, new IObjectEventListener<IExpressionEvaluationData>()
                    {
                        @Override
                        public void onEvent(IExpressionEvaluationData data)
                        {
                            String errorMessage = data.getErrorMessage();
                            // A non-empty error message from the engine fails drm with code 10004,
                            // which routes to handleError; otherwise drm completes normally.
                            if (null != errorMessage && errorMessage.length() > 0)
                            {
                                CCSDebugPlugin.failRequest(drm, 10004, errorMessage);
                            }
                            else
                            {
                                drm.done();
                            }
                        }
                    }, false);
                }
                catch (XPCOMException e)
                {
                    // A failure to submit the request takes the same error path as an
                    // engine-reported error.
                    CCSDebugPlugin.failRequest(drm, 10004, e);
                }
            }
        };
        // Submitting the query does not block, and nothing calls get on it.
        session.getExecutor().execute(query);

    }
}
