package com.ti.ccstudio.multi.purpose.view.ui.internal;

import com.ti.debug.engine.IDspTask;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host's page interface: one page of the multi-purpose view, created from the
 * extension point com.ti.ccstudio.multi.purpose.view.pages when its entry in the host's tree is
 * selected, and disposed when another is.
 */
public interface IMultiPurposeView
{
    void populateView(Composite parent, IDspTask dspTask, TreeViewer treeViewer);

    void dispose();
}
