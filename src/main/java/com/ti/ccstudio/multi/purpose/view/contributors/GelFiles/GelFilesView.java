/*
 * Shows the GEL files loaded for a debug task as a two-column table of file name and parse status
 * inside a multipurpose view. populateView stores the task and gets or creates the IDspUser from
 * it. It then builds a horizontal SashForm and, when a task exists, the table, its viewer, context
 * menu and a listener on the user's GEL-file-list event. update reads the user's IGelFiles into
 * GelFileStatus rows and sets them as the viewer's input, and each list-changed event queues
 * update on the UI thread so the table follows loads and unloads. Double-click or the Open menu
 * item opens a row's file in an editor chosen from the workbench registry, and the pointer over a
 * row shows a tooltip shell with the full path and status.
 */
package com.ti.ccstudio.multi.purpose.view.contributors.GelFiles;

import com.ti.ccstudio.multi.purpose.view.contributors.Activator;
import com.ti.ccstudio.multi.purpose.view.contributors.MultipurposeContributorMessages;
import com.ti.ccstudio.multi.purpose.view.ui.internal.IMultiPurposeView;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IGelFile;
import com.ti.debug.engine.IGelFiles;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public class GelFilesView implements IMultiPurposeView 
{
    /**
     * Icon file names, appended to "icons/elcl16/" in createForm to load the images shown in the
     * name column for files that parsed and files that failed.
     */
    static final String SUCCESS_ICON = "gelfile.ico";
    static final String FAIL_ICON = "gelfile_bad.ico";

    /**
     * Stays null until createForm runs with a debug task present; update does nothing while it is
     * null.
     */
    private TableViewer fTableViewer = null;
    /**
     * Created from fDspTask on demand by getDspUser and cached; the list-changed listener is
     * registered on this same user, so it should not be swapped while the listener is attached.
     */
    IDspUser fDspUser = null;
    /**
     * Non-null only while registered with the user's list-changed event; disposeObjects uses that
     * to decide whether removal is needed.
     */
    GelFileListChangedEventListener fGelFileListEventListener = null;
    private SashForm fSashForm = null;
    /**
     * The row whose tooltip is showing, compared in the tooltip listener so the tooltip is not
     * rebuilt while the pointer stays on the same row.
     */
    TableItem fTooltipData = null;
    /**
     * On-top tool shell used as the tooltip; it is disposed and set to null on a key press, mouse
     * exit, table disposal or a move to another row.
     */
    Shell fTooltipShell = null;

    /**
     * Created lazily in createForm, recreated if disposed, and freed in dispose.
     */
    private Image fSuccessIcon = null;
    private Image fFailIcon = null;
    private IDspTask fDspTask = null;

    /**
     * Column headings, also used as the viewer's column properties; index 0 is the name column and
     * index 1 the status column.
     */
    private String[] fColumnNames = new String[] {  MultipurposeContributorMessages.GelFilesView_Column1_Title,
                                    MultipurposeContributorMessages.GelFilesView_Column2_Title };
                                            

    /**
     * Content provider that treats the viewer input itself as the row array; update passes either
     * a GelFileStatus[] or null.
     */
    class ViewContentProvider implements IStructuredContentProvider 
    {
        public void inputChanged(Viewer v, Object oldInput, Object newInput) 
        {
        }
        
        public void dispose() 
        {
        }
        
        public Object[] getElements(Object parent) 
        {
            // The cast requires the input to be a GelFileStatus array; an input of any other array
            // or object type throws ClassCastException.
            return (GelFileStatus[]) parent;
        }
    }
    
    /**
     * Label provider giving column 0 the file's base name and icon and column 1 the status text.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider 
    {
        public String getColumnText(Object obj, int index) 
        {
            GelFileStatus gelFileStatus = (GelFileStatus) obj;
            String result = null;
            
            switch (index) 
            {
            case 0: // name
                // this is the text of the item
                int posn = gelFileStatus.name.lastIndexOf(File.separatorChar);
                // With no separator present lastIndexOf returns -1, so substring(0) keeps the
                // whole name; on Windows "C:\gel\board.gel" gives "board.gel".
                result = gelFileStatus.name.substring(posn + 1);
                break;
            case 1: // status
                // this is the text of the items sub item
                result = gelFileStatus.hasError? 
                        MultipurposeContributorMessages.GelFilesView_Ststus_Fail : MultipurposeContributorMessages.GelFilesView_Ststus_Success;
                break;
            default:
                break;
            }
            
            return result;
        }
        
        public Image getColumnImage(Object obj, int index) 
        {
            GelFileStatus gelFileStatus = (GelFileStatus) obj;

            switch (index)
            {
            case 0: // name
                // should be the icon for the success or failure image
                return gelFileStatus.hasError? fFailIcon : fSuccessIcon;
            // Column 1 and any other index get no image.
            default:
                break;
            }
            
            return null;
        }
        
        public Image getImage(Object obj) 
        {
            // nothing for now
            return null;
        }
    }

    /**
     * Queues update with asyncExec on the default display so the table is only touched on the UI
     * thread, whichever thread raises the event.
     */
    class GelFileListChangedEventListener implements ISimpleEventListener
    {
        public void onEvent()
        {
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    // refresh the table on the UI thread
                    update();
                }
            });
        }
    }

    /**
     * Row model holding the full path reported by IGelFile and whether it had a parser error; the
     * full path is kept for the open action and the tooltip, and only the label provider shortens
     * it.
     */
    class GelFileStatus
    {
        String name;
        boolean hasError;
        
        GelFileStatus(String name, boolean error)
        {
            this.name = name;
            this.hasError = error;
        }
    }
    
    /**
     * The listener is detached first, while fDspUser is still set, so it is removed from the same
     * user it was added to; then references are dropped and icons not already disposed are freed.
     */
    public void dispose()
    {
        disposeObjects();
        
        fDspUser = null;
        fTableViewer = null;

        if(fSuccessIcon != null && fSuccessIcon.isDisposed() == false)
        {
            fSuccessIcon.dispose();
            fSuccessIcon = null;
        }

        if(fFailIcon != null && fFailIcon.isDisposed() == false)
        {
            fFailIcon.dispose();
            fFailIcon = null;
        }
    }


    /**
     * Unregisters the list-changed listener, if any, from the user returned by getDspUser and
     * clears the field, so a second call does nothing.
     */
    private void disposeObjects()
    {
        if(fGelFileListEventListener != null)
        {
            this.getDspUser().onGelFileListChanged().removeISimpleEventListener(fGelFileListEventListener);
            fGelFileListEventListener = null;
        }
    }
    /**
     * Populates the given composite with the GEL file table for the given debug task.
     * @param parent the composite that holds the view's content
     */	
    public void populateView(Composite parent, IDspTask dspTask, TreeViewer treeViewer) 
    {
        // This runs before fDspTask and fDspUser are replaced, so the listener is removed from the
        // user it was added to.
        disposeObjects();
        // Clearing fDspUser before setting the new task makes getDspUser create a user from the
        // new task instead of reusing the old one.
        fDspUser = null;
        fDspTask = dspTask;
        // get or create the dspUser
        fDspUser = getDspUser();
        
        // The sash is created on every call, even without a task; createForm fills it only when a
        // task and a user exist.
        fSashForm = new SashForm (parent, SWT.HORIZONTAL);

        // createForm must run before update, because update needs fTableViewer and its content
        // provider.
        createForm();
        update();
    }

    /**
     * Rebuilds the viewer input from the user's current GEL files. Each IGelFile is disposed once
     * its name and error flag are copied, and the list is disposed after the loop, so the rows
     * hold plain values only. With no task or no user the input is set to null.
     */
    private void update()
    {
        if(fTableViewer != null)
        {
            if(fTableViewer.getContentProvider() != null)
            {
                // create an input for filling the table
                IGelFiles gelFiles = null;
                GelFileStatus[] gelFileList = null;

                if((fDspTask != null) && (fDspUser != null))
                {
                    gelFiles = fDspUser.getGelFiles();

                    // The array is sized from the count first; a count of 3 gives rows 0 to 2,
                    // filled in the list's order.
                    gelFileList = new GelFileStatus[gelFiles.getCount()];
                    
                    for(int i = 0; i < gelFiles.getCount(); i++)
                    {
                        IGelFile gelFile = gelFiles.getItem(i);
                        
                        gelFileList[i] = new GelFileStatus(gelFile.getName(), gelFile.containsParserError());

                        // Cleanup resources 
                        gelFile.dispose();
                    }
                }

                // Free the GEL file list
                if(gelFiles != null)
                {
                    gelFiles.dispose();
                }
                // set the input for the table
                fTableViewer.setInput(gelFileList);
            }
        }
    }
    
    /**
     * Builds the table content only when both a task and a user exist: icons, layout, table,
     * viewer and listener registration. With no task it clears fDspUser and leaves the sash empty.
     */
    private void createForm()
    {
        if(fDspTask == null)
        {
            // since there is no active debug session see if we need to cleanup
            fDspUser = null;
            return;
        }

        if((fDspTask != null) && (fDspUser != null))
        {
            if (fSuccessIcon == null || fSuccessIcon.isDisposed()) 
            {
                // Icons are recreated only if missing or disposed, so repeated populateView calls
                // reuse them until dispose.
                fSuccessIcon = Activator.getImageDescriptor("icons/elcl16/" + SUCCESS_ICON).createImage();
            }
            if (fFailIcon == null || fFailIcon.isDisposed()) 
            {
                fFailIcon = Activator.getImageDescriptor("icons/elcl16/" + FAIL_ICON).createImage();
            }
    
            GridData gridData = new GridData(GridData.FILL_BOTH);
            
            fSashForm.setLayoutData(gridData);
            fSashForm.setLayout(new GridLayout());
           
            // create the table and set the data for it - initially empty
            Table table = createTable(fSashForm);

            gridData = new GridData(GridData.FILL_BOTH);
            // make sure the table control is grabbing the vertical space available
            gridData.grabExcessVerticalSpace = true;

            // create the TableViewer and set the content/label providers
            fTableViewer = createTableViewer(table);
            // setup the gel list changed event listener
            fGelFileListEventListener = new GelFileListChangedEventListener();
            // Registration comes after the viewer exists, so an update queued by an event finds a
            // viewer to refresh.
            this.getDspUser().onGelFileListChanged().addISimpleEventListener(fGelFileListEventListener);
        }
    }
    
    /**
     * Connects the viewer to the providers above and adds double-click opening and mouse-wheel
     * focus handling; hash lookup makes the viewer map elements to table items through a hash
     * table.
     */
    private TableViewer createTableViewer(Table table)
    {
        TableViewer tableViewer = new TableViewer(table);
        tableViewer.setUseHashlookup(true);
        
        tableViewer.setColumnProperties(this.fColumnNames);
        
        tableViewer.setContentProvider(new ViewContentProvider());
        tableViewer.setLabelProvider(new ViewLabelProvider());

        tableViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) 
                {
                     IStructuredSelection viewSelections = (IStructuredSelection) selection;
                     // Only the first selected row is opened on double-click; the Open menu item
                     // opens every selected row.
                     GelFileStatus node = (GelFileStatus) viewSelections.getFirstElement();
                     handleFileOpenAction(node.name);
                }
            }
        });
        
        // On a wheel event over the table, focus moves to the sash's parent if that control does
        // not already hold it.
        table.addListener(SWT.MouseWheel, new Listener()
        {
            public void handleEvent(Event e) 
            {
                // move the focus to the view's parent control if it doesn't have it
                if( fSashForm != null )
                {
                    Control control = fSashForm.getParent();
                    if( control != null)
                    {
                        if( control.isFocusControl() == false )
                        {
                            control.setFocus();
                        }
                    }
                }
            }
        });
        
        return tableViewer;
    }

    /**
     * Resolves the path in the local file system; a directory or a missing file shows an error
     * dialog with the path. Otherwise it picks an editor id with getEditorId and opens a
     * FileStoreEditorInput in the active page, logging a PartInitException and reporting it in a
     * dialog. A null path does nothing.
     */
    private void handleFileOpenAction(String filePath)
    {
        if(filePath != null)
        {
            IFileStore fileStore =
                    EFS.getLocalFileSystem().getStore(Path.fromOSString(filePath));
    
            // check the passed string to make sure it's actually valid
            if ((fileStore.fetchInfo().isDirectory()) || (fileStore.fetchInfo().exists() == false))
            {
                MessageDialog.openError(PlatformUI.getWorkbench()
                        .getDisplay().getActiveShell(),
                        MultipurposeContributorMessages.GelFilesView_ErrorDialogTitle,
                        MessageFormat.format(MultipurposeContributorMessages.GelFilesView_OpenFileError,
                                new String[] {  filePath }
                ));
            }
            else
            {
                // get the editor input and the editor's id
                IEditorInput input = new FileStoreEditorInput( fileStore );
                String editorId = getEditorId( fileStore );
        
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IWorkbenchPage page = workbenchWindow.getActivePage();
                try 
                {
                    page.openEditor(input, editorId);
                } 
                catch (PartInitException e) 
                {
                    EditorsPlugin.log(e.getStatus());
                    String msg = MultipurposeContributorMessages.GelFilesView_EditorError;
                    MessageDialog.openError(PlatformUI.getWorkbench()
                            .getDisplay().getActiveShell(),
                                MultipurposeContributorMessages.GelFilesView_ErrorDialogTitle, msg);
                }
            }
        }
    }

    /**
     * Picks an editor id in order: the registry's default editor for the file name and detected
     * content type, then the system in-place editor, then the system external editor, then
     * "org.eclipse.ui.DefaultTextEditor". A ".gel" file with no registered editor and no system
     * editor available ends at the last one.
     */
    private String getEditorId(IFileStore file)
    {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbench workbench = workbenchWindow.getWorkbench();

        //access the workbench editor registry
        IEditorRegistry editorRegistry = workbench.getEditorRegistry();
        IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(file.getName(), getContentType(file));
        if (descriptor == null && editorRegistry.isSystemInPlaceEditorAvailable(file.getName())) 
        {
            descriptor = editorRegistry.findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
        }
        //fall back to a system external editor, then to the default text editor
        if (descriptor == null && editorRegistry.isSystemExternalEditorAvailable(file.getName()))
        {
            descriptor = editorRegistry.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
        }
        
        if (descriptor != null)
        {
            return descriptor.getId();
        }

        return  "org.eclipse.ui.DefaultTextEditor";
    }

    /**
     * Detects the content type from the file's bytes and name, returning null for a null store or
     * any read failure. A CoreException caused by FileNotFoundException is not logged, other
     * failures are, and the stream is closed in finally whatever happened.
     */
    private IContentType getContentType(IFileStore fileStore) 
    {
        if (fileStore == null) 
        {
            return null;
        }
        InputStream stream = null;
        try 
        {
            stream = fileStore.openInputStream(EFS.NONE, null);
            return Platform.getContentTypeManager().findContentTypeFor(stream, fileStore.getName());
        } 
        catch (IOException x) 
        {
            EditorsPlugin.log(x);
            return null;
        } 
        catch (CoreException x) 
        {
            if (!(x.getStatus().getException() instanceof FileNotFoundException)) 
            {
                EditorsPlugin.log(x);
            }
            return null;
        } 
        finally 
        {
            try 
            {
                if (stream != null)
                {
                    stream.close();
                }
            } 
            catch (IOException x) 
            {
                EditorsPlugin.log(x);
            }
        }
    }

    /**
     * Builds the multi-select table with two columns and attaches the tooltip listener and context
     * menu. Column widths come from the advance width of 'F' in the table's font: 32 characters
     * for the name and 10 for the status, so an 8-pixel 'F' gives 256 and 80 pixels.
     */
    private Table createTable(Composite parent) 
    {
        int style = SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.MULTI | SWT.BORDER
        | SWT.V_SCROLL;
        Table table = new Table(parent, style);
        // initialize the table
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        int componentIndex = 0;
        
        TableColumn tableColumn = new TableColumn(table, SWT.CENTER, componentIndex);
        
        // setup to calculate the column size.
        GC gc = new GC(table);
        gc.setFont(table.getFont());
        // width of a character
        int characterWidth = gc.getAdvanceWidth('F');
        // The GC holds a native resource, so it is disposed right after measuring.
        gc.dispose();

        tableColumn.setText(this.fColumnNames[componentIndex]);
        tableColumn.setWidth(characterWidth * 32);
            
        tableColumn = new TableColumn(table, SWT.LEFT, (componentIndex + 1));
        tableColumn.setText(this.fColumnNames[componentIndex + 1]);
        tableColumn.setWidth(characterWidth * 10);
            
        // One listener handles five event types sharing fTooltipShell and fTooltipData. Key, exit
        // and dispose events only hide the tooltip. Mouse moves close a tooltip that belongs to
        // another row or when the pointer is off the rows; both moves and hovers then reach the
        // code below that shows the tooltip for the row under the pointer.
        Listener tableListener = new Listener() 
        {
            Label label = null;

            public void handleEvent (Event event) 
            {
                switch (event.type) 
                {
                case SWT.KeyDown:
                case SWT.MouseExit:
                case SWT.Dispose:
                    // hide the tool tip
                    if((fTooltipShell != null) && (fTooltipShell.isDisposed() == false))
                    {
                        fTooltipShell.dispose();
                        fTooltipShell = null;
                        fTooltipData = null;
                    }
                    return;

                case SWT.MouseMove:
                {
                    TableItem item = table.getItem (new Point (event.x, event.y));

                    // The tooltip is kept when the pointer is on the shown row, on a row while no
                    // row is recorded, or when no live tooltip exists.
                    if(((item != null) && ((fTooltipData == null) || fTooltipData.equals(item)))
                            || (fTooltipShell == null) || fTooltipShell.isDisposed())
                    {
                        break; // no need to hide the tool tip, it has not changed
                    }
                    
                    fTooltipShell.dispose();
                    fTooltipShell = null;
                    fTooltipData = null;
                    break;
                }

                case SWT.MouseHover:
                    break;

                default:
                    return;
                }

                // Nothing is shown off the rows, or when this row's tooltip is already up.
                TableItem item = table.getItem (new Point (event.x, event.y));
                if((item == null) || ((fTooltipData != null) && fTooltipData.equals(item)))
                {
                    return; // no need to update the tool tip, it is already being displayed and has not changed
                }
                // Rows with no data get no tooltip.
                GelFileStatus gelFileStatus = (GelFileStatus) item.getData();
                if (gelFileStatus != null) 
                {
                    fTooltipData = item;
                    // Any earlier tooltip shell is disposed before the new one replaces it, so at
                    // most one is open.
                    if (fTooltipShell != null && fTooltipShell.isDisposed() == false)
                    {
                        fTooltipShell.dispose();
                    }
                    fTooltipShell = new Shell(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ON_TOP | SWT.TOOL);
                    fTooltipShell.setLayout (new FillLayout ());
                    label = new Label (fTooltipShell, SWT.NONE);
                    label.setForeground (PlatformUI.getWorkbench().getDisplay().getSystemColor (SWT.COLOR_INFO_FOREGROUND));
                    label.setBackground (PlatformUI.getWorkbench().getDisplay().getSystemColor (SWT.COLOR_INFO_BACKGROUND));
                    label.setData ("_TABLEITEM", item);
                    String status = gelFileStatus.hasError? MultipurposeContributorMessages.GelFilesView_Ststus_Fail : MultipurposeContributorMessages.GelFilesView_Ststus_Success;
                    label.setText(MessageFormat.format(MultipurposeContributorMessages.GelFilesView_Tooltip_Label,
                                  new String[] { gelFileStatus.name, status}));
                    Point size = fTooltipShell.computeSize (SWT.DEFAULT, SWT.DEFAULT);
                    Rectangle rect = item.getBounds (0);
                    // Placed 15 pixels right of and below the top-left of the row's first cell, in
                    // display coordinates; a cell at (0, 40) puts the tooltip at table point (15,
                    // 55).
                    Point pt = table.toDisplay (rect.x + 15, rect.y + 15);
                    fTooltipShell.setBounds (pt.x, pt.y, size.x, size.y);
                    fTooltipShell.setVisible (true);
                }
            }
        };
        // Listening for Dispose closes the tooltip shell when the table goes away.
        table.addListener(SWT.Dispose, tableListener);
        table.addListener(SWT.KeyDown, tableListener);
        table.addListener(SWT.MouseMove, tableListener);
        table.addListener(SWT.MouseHover, tableListener);
        table.addListener(SWT.MouseExit, tableListener);
        
        createPopupMenu (table);

        return table;
    }

    /**
     * Builds the context menu; the four GEL actions receive the task and the table, and the Open
     * action opens the path of each selected row. The menu is emptied each time it shows and
     * refilled by the two listeners in the order they were added: the "additions" separator first,
     * then a plain separator and the actions, with enablement computed from the selection and row
     * count at that moment.
     */
    private void createPopupMenu(final Table table)
    {
        final GelLoadAction loadAction = new GelLoadAction(
                MultipurposeContributorMessages.GelLoadAction_Label, fDspTask, table);
        final GelReloadAction reloadAction = new GelReloadAction(
                MultipurposeContributorMessages.GelReloadAction_Label, fDspTask, table);
        final GelRemoveAction removeAction = new GelRemoveAction(
                MultipurposeContributorMessages.GelRemoveAction_Label, fDspTask, table);
        final GelRemoveAllAction removeAllAction = new GelRemoveAllAction(
                MultipurposeContributorMessages.GelRemoveAllAction_Label, fDspTask, table);

        final Action fileOpenAction = new Action(MultipurposeContributorMessages.GelOpenAction_Label)
        {
            @Override
            public void run()
            {
                String filePath = null;
                Object gelFile = null;
                int n = table.getSelectionCount();
                for(int i=0; i<n; i++)
                {
                    gelFile = table.getSelection()[i].getData();

                    // Rows whose data is not a GelFileStatus are skipped.
                    if(gelFile instanceof GelFileStatus)
                    {
                        filePath = ((GelFileStatus)gelFile).name;
                        handleFileOpenAction(filePath);
                    }
                }
            }
        };

        // Add the popup menu
        MenuManager popupMenuMgr = new MenuManager("#PopupMenu");
        // Removal on show lets the listeners add fresh items each time; without it items would
        // pile up on every opening.
        popupMenuMgr.setRemoveAllWhenShown(true);
        popupMenuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                // addition group
                manager.add(new Separator("additions"));
            }
        });
        
        Menu popupMenu = popupMenuMgr.createContextMenu(table);
        table.setMenu(popupMenu);

        popupMenuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                manager.add(new Separator());
                TableItem[] selections = table.getSelection();
                //open the gel file
                manager.add(fileOpenAction);
                //Activate the open gel file action based on there being selected gel files
                fileOpenAction.setEnabled(selections.length > 0);
                //reload the gel file
                manager.add(reloadAction);
                reloadAction.setEnabled(selections.length > 0);
                //remove the gel file
                manager.add(removeAction);
                removeAction.setEnabled(selections.length > 0);
                //remove all gel files
                removeAllAction.setEnabled(table.getItemCount() > 0);
                manager.add(removeAllAction);
                //add a gel file
                manager.add(loadAction); 
            }
        });
    }

    //get the DSP user or create one
    private IDspUser getDspUser()
    {
        // Returns null when no task is set; with a task, the first call creates the user and later
        // calls reuse it until fDspUser is cleared.
        if(fDspUser == null && fDspTask != null)
        {
            fDspUser = fDspTask.createDspUser();
        }
        return fDspUser;
    }
}
