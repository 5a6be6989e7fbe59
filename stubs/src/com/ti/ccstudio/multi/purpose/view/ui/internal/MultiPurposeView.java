/*
 * Selecting an entry in the tree drives showPage, which disposes the current page and every widget
 * left in the right-hand composite before it creates the new page from the entry's class
 * attribute. It then hands the new page the active thread's task and the tree viewer. A page class
 * that fails to load is logged and leaves the right side empty. Closing the view disposes the
 * current page through disposePage.
 */
package com.ti.ccstudio.multi.purpose.view.ui.internal;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the host's multi-purpose view. On the left a tree of the pages registered through
 * the extension point com.ti.ccstudio.multi.purpose.view.pages (label and class), on the right the
 * page selected there. The toolbar connects, disconnects and resets the stand-in target.
 */
public class MultiPurposeView extends ViewPart
{
    public static final String PAGES_EXTENSION_POINT = "com.ti.ccstudio.multi.purpose.view.pages"; //$NON-NLS-1$

    private TreeViewer fTreeViewer;
    private Composite fPageComposite;
    private IMultiPurposeView fPage;
    private IConfigurationElement fPageElement;

    @Override
    public void createPartControl(Composite parent)
    {
        SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
        fTreeViewer = new TreeViewer(sashForm, SWT.SINGLE | SWT.BORDER);
        fTreeViewer.setContentProvider(new PageContentProvider());
        fTreeViewer.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return ((IConfigurationElement) element).getAttribute("label"); //$NON-NLS-1$
            }
        });
        fTreeViewer.addSelectionChangedListener(event -> showPage((IConfigurationElement) event.getStructuredSelection().getFirstElement()));
        fTreeViewer.setInput(Platform.getExtensionRegistry().getConfigurationElementsFor(PAGES_EXTENSION_POINT));

        fPageComposite = new Composite(sashForm, SWT.NONE);
        fPageComposite.setLayout(new GridLayout());
        sashForm.setWeights(1, 3);

        ThreadDMContext target = DebugUIUtils.getActiveDebugThreadDMContext();
        IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
        toolBar.add(new TargetAction("Connect", target::connect)); //$NON-NLS-1$
        toolBar.add(new TargetAction("Disconnect", target::disconnect)); //$NON-NLS-1$
        toolBar.add(new TargetAction("Reset", target::reset)); //$NON-NLS-1$
    }

    /**
     * Disposes the page shown and its widgets, then creates the page of the given entry. Selecting
     * the entry shown again, as GTK does when the tree takes the focus, keeps its page.
     */
    private void showPage(IConfigurationElement element)
    {
        if (element == fPageElement)
        {
            return;
        }
        fPageElement = element;
        disposePage();
        for (Control child : fPageComposite.getChildren())
        {
            child.dispose();
        }
        if (element != null)
        {
            try
            {
                fPage = (IMultiPurposeView) element.createExecutableExtension("class"); //$NON-NLS-1$
                fPage.populateView(fPageComposite, DebugUIUtils.getActiveDebugThreadDMContext().getDspTask(), fTreeViewer);
            }
            catch (CoreException e)
            {
                Platform.getLog(getClass()).log(e.getStatus());
            }
        }
        fPageComposite.layout(true, true);
    }

    private void disposePage()
    {
        if (fPage != null)
        {
            fPage.dispose();
            fPage = null;
        }
    }

    @Override
    public void setFocus()
    {
        fTreeViewer.getControl().setFocus();
    }

    @Override
    public void dispose()
    {
        disposePage();
        super.dispose();
    }

    /** The registered pages, a flat list. */
    private static class PageContentProvider extends ArrayContentProvider implements ITreeContentProvider
    {
        public Object[] getChildren(Object parentElement)
        {
            return new Object[0];
        }

        public Object getParent(Object element)
        {
            return null;
        }

        public boolean hasChildren(Object element)
        {
            return false;
        }
    }

    private static class TargetAction extends Action
    {
        private final Runnable fCommand;

        TargetAction(String text, Runnable command)
        {
            super(text);
            fCommand = command;
        }

        @Override
        public void run()
        {
            fCommand.run();
        }
    }
}
