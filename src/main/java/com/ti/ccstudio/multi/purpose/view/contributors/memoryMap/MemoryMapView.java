package com.ti.ccstudio.multi.purpose.view.contributors.memoryMap;

import com.ti.ccstudio.debug.memoryserver.MemoryPageHandler;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegion;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegionList;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.multi.purpose.view.contributors.MultipurposeContributorMessages;
import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.ccstudio.multi.purpose.view.ui.internal.IMultiPurposeView;
import com.ti.debug.engine.IDspTask;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class handles populating and managing a Memory Map
 * user interface that displays a list of memory regions.
 */
public class MemoryMapView implements IClientRefreshRequiredEventHandler, IMultiPurposeView
{

	/**
	 * Indexed by memory page number: hidden pages hold a null entry so update() can call
	 * tableViewers.get(i) with the same index it uses for memPages.
	 */
	private ArrayList<TableViewer> tableViewers = new ArrayList<TableViewer>();
	IMemoryServer fMemoryServer = null;
	private SashForm fSashForm = null;
	private TreeViewer fTreeViewer;
	
	class ViewContentProvider implements IStructuredContentProvider 
	{
		String [] labels = new String[0];
		@SuppressWarnings("unused")
		boolean updateEnabled = false;
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) 
		{
		}
		
		public void dispose() 
		{
		}
		
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object parent) 
		{
			// Input must be an ArrayList of regions, as set by update().
			ArrayList<IMemoryRegion> list = (ArrayList<IMemoryRegion>)parent;
			return (list.toArray());
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider 
	{
		/**
		 * Sub routine that returns the text of one column for a memory region
		 */
		public String getColumnText(Object obj, int index)
		{
			String text = null;
			IMemoryRegion memRegion = (IMemoryRegion)obj;
			switch (index)
			{
				case 0:
					// A region starting at 4096 shows as "0x1000".
					text = "0x" + BigInteger.valueOf(memRegion.getStartAdrs()).toString(16).toUpperCase();
					break;
				case 1:
					text = "0x" + BigInteger.valueOf(memRegion.getEndAdrs()).toString(16).toUpperCase();
					break;
				case 2:
					// Elements must be MemoryMapRegion for the attribute column; any other column
					// index returns null.
					text = ((MemoryMapRegion)memRegion).getAttributeString();
					break;	
			}
			return text;
		}
		
		public Image getColumnImage(Object obj, int index) 
		{
			return null;
		}
		
		public Image getImage(Object obj) 
		{
			return null;
		}
	}
	
	private String[] columnNames = new String[] 
	{	MultipurposeContributorMessages.MemoryMapView_Colum1_Title,
		MultipurposeContributorMessages.MemoryMapView_Colum2_Title,
  		MultipurposeContributorMessages.MemoryMapView_Colum3_Title };
	
	/**
	 * The constructor
	 */
	public MemoryMapView()
	{
	}
	
	/**
	 * Unregister this class as a listener for memory refresh events
	 */
	public void dispose()
	{
		disposeObjects();
	}
	public void disposeObjects()
	{
		if (fMemoryServer != null)
		{
			// Unregister before dropping the reference, or the old server keeps calling back into
			// this view.
			fMemoryServer.unRegisterForRefreshRequiredCallback(this, false);
			fMemoryServer = null;
		}
		// Viewers are dropped but their widgets are not disposed here; callers dispose the sash
		// children themselves.
		tableViewers.clear();
	}
	
	/**
	 *  Populate the view with one or more tables of memory regions
	 */
	public void populateView(Composite parent, IDspTask target, TreeViewer treeViewer)
	{
		// Clears any earlier registration and viewer list so repopulating does not register twice
		// or append to stale indices.
		disposeObjects();

		fTreeViewer = treeViewer;
		Link informationLink = new Link(parent, SWT.WRAP);
		informationLink.setText(MultipurposeContributorMessages.MemoryMapView_Info_Text);
		informationLink.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (fTreeViewer != null)
				{
					Tree tree = fTreeViewer.getTree();
					
					TreeItem[] children = tree.getItems();

					for(int i = 0; i < children.length; i++)
					{
						if(TargetSpecificViewMessages.GelFilesView_Label.equalsIgnoreCase(children[i].getText()))
						{
							tree.setSelection(children[i]);
							// Tree.setSelection on the widget sends no selection event, so the
							// viewer selection is re-set to notify its listeners. Only the first
							// top-level item whose text matches is selected.
							fTreeViewer.setSelection(fTreeViewer.getSelection());
							return;
						}
				    }
				}
			}
		});

		// Empty label used only as a spacer between the link and the tables.
		Label separatorLabel = new Label(parent, SWT.NONE);
		separatorLabel.setText("");
		fSashForm = new SashForm(parent, SWT.HORIZONTAL);
		createForm();
		update(); 
	}

	/**
	 * Create a table for each visible memory page and also register for refresh
	 * events.
	 */
	private void createForm()
	{
		// The server comes from the active debug thread; with none, no tables are built and
		// nothing is registered.
		fMemoryServer = getMemoryServer();
        ArrayList<MemoryPageHandler> memPages = getMemoryPageHandlers();
        if (memPages == null) return;
        		
		Table table;         // memory table for one memory page
        TableViewer tableViewer;
        
        
		// These are the GridData objects that will be used for various objects in the memory map.
    	GridData initTableGridData = new GridData(GridData.FILL_BOTH);

    	// The tabFolder spans all 3 columns of the grid
    	GridData tabFolderGridData = new GridData(GridData.FILL_BOTH);
    	tabFolderGridData.horizontalSpan = 3;

    	// Here we set the sashForm gridLayout parameters.
    	fSashForm.setLayoutData (initTableGridData);
    	GridLayout gridLayout = new GridLayout (3, false);
    	fSashForm.setLayout(gridLayout);  
    	
    	// Determine which memory spaces are visible and present the corresponding set of memory maps.
    	// These memory spaces are not necessarily the same as the System memory pages.
    	List<String> visibleMemPages = getMemorySpaces();
    	
		TabFolder tabFolder = null; // folder that will contain memory tables
		
		Composite container = null;
    	for (int i = 0; i < memPages.size(); i++)
		{
    		if (isMemoryPageHidden(i))
    		{
    			tableViewers.add(null);
    		}
    		else
    		{
				// If more than one memory space is visible then create the tab folder so the contained memory tables can be labeled.
				if (visibleMemPages.size() > 1)
				{
					// Create the tab folder to hold the tables.
					if (tabFolder == null)
					{
						tabFolder = new TabFolder(fSashForm, 65536);
						tabFolder.setLayout(new GridLayout());
						tabFolder.setLayoutData(tabFolderGridData);
					}
					
					TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
					// Tab text is the page index plus name, e.g. "1: " followed by the page name.
					tabItem.setText("" + i + ": " + getMemoryPageName(i));
					container = new Composite(tabFolder, SWT.NONE);
					tabItem.setControl(container);
					container.setLayout(new GridLayout());
				}
				
				// Create a table for the memory page data.
	    		table = createTable( (container == null ? fSashForm : container));
	    		
	    		GridData tableGridData = new GridData(GridData.FILL_BOTH);
	    		tableGridData.grabExcessVerticalSpace = true;
	    		tableGridData.horizontalSpan = (container == null ? 3 : 1);
	    		table.setLayoutData(tableGridData);
	    		tableViewer = createTableViewer(table);
	    		tableViewers.add (tableViewer);
    		}
    	}

    	// Now we can say I want to be a memory listener.
		if (fMemoryServer != null)
		{
			// Registered last, after every viewer exists, so a refresh callback finds tableViewers
			// filled.
			fMemoryServer.registerForRefreshRequiredCallback(this);
		}
	}
    
	/**
	 * Sub routine that wraps the given table in a JFace TableViewer with the
	 * content and label providers of this view.
	 */
    private TableViewer createTableViewer(Table table)
    {
		TableViewer tableViewer;
		
		tableViewer = new TableViewer(table);
		// Hash lookup speeds element mapping but relies on region equals/hashCode staying stable
		// while shown.
		tableViewer.setUseHashlookup(true);
		tableViewer.setColumnProperties(columnNames);
		tableViewer.setContentProvider(new ViewContentProvider());
		tableViewer.setLabelProvider(new ViewLabelProvider());
		
		return tableViewer;
    }

    /**
     * Sub routine that creates a SWT table that displays a list of memory regions.
     * The table is created with a vertical scroll bar when required.
     */
    private Table createTable (Composite sashForm)
    {
		Table table;
		TableColumn tableColumn;
	
		// The table lines are visible 
		// The table header is visible
		// The table does not grab excess horizontal space by default but can if the caller
		//    sets GridData.grabExcessHorizontalSpace = true in the GridData object.
		// The table does not grab excess vertical space by default but can if the caller
		//    sets GridData.grabExcessVerticalSpace = true in the GridData object.
		// The table can be vertically scrolled (only one row can be selected)
		int style = SWT.SINGLE | SWT.HIDE_SELECTION | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL;
		table =new Table (sashForm, style);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
	
		// Use the FONT of the control that will hold the text so that
		// the string width can be calculated.
		tableColumn = new TableColumn(table, SWT.CENTER, 0); // column has centered text
		// The GC holds a native resource, so it is disposed as soon as the character width is
		// measured.
		GC gc = new GC(table);  
		gc.setFont(table.getFont());
		int charWidth = gc.getAdvanceWidth('F');
		gc.dispose();
	
		tableColumn.setText (columnNames[0]);
		// Widths scale with the font: if 'F' is 7 px wide, the columns are 140, 140 and 84 px.
		// Twenty characters fit "0x" plus 16 hex digits.
		tableColumn.setWidth(charWidth * 20);
		
		tableColumn = new TableColumn(table, SWT.LEFT, 1); // column has left-justified text
		tableColumn.setText (columnNames[1]);
		tableColumn.setWidth(charWidth * 20);
		
		tableColumn = new TableColumn(table, SWT.LEFT, 2); // column has left-justified text
		tableColumn.setText (columnNames[2]);
		tableColumn.setWidth(charWidth * 12);		
	
		return table;
    }

	/**
	 * Retrieve the list of memory page handlers so that one memory table can be created
	 * for each memory page handler.
	 */
	private ArrayList<MemoryPageHandler> getMemoryPageHandlers()
	{
        if (fMemoryServer == null)
        {
        	return null;
        }
        return fMemoryServer.getMemoryPageHandlerList();
	}
	
    /**
     * @return IMemoryServer memoryServer
     */
    private IMemoryServer getMemoryServer()
    {
    	IMemoryServer memoryServer = null;
        // - Get the ThreadDMContext of the active debug thread
        // - Get the MemoryDMContext from the ThreadDMContext
        // - Call MemoryDMContext.getMemoryServer(), which will give you the IMemoryServer instance 
        //   for that thread
        
        ThreadDMContext curThread = DebugUIUtils.getActiveDebugThreadDMContext();
        if (curThread == null) return memoryServer;
        
        MemoryDMContext memoryDMContext = curThread.getMemoryDMContext();
        if (memoryDMContext != null)
        {
        	memoryServer = memoryDMContext.getMemoryServer();
        }
        return memoryServer;
    }
    
	/**
	 * Retrieve the list of memory spaces that are visible in the memory map.  Each visible
	 * memory space may have one or more memory page handlers.
	 */
	private List<String> getMemorySpaces()
	{
        ThreadDMContext curThread = DebugUIUtils.getActiveDebugThreadDMContext();
        if (curThread != null)
        {
            // With no active thread the list is empty, which update() treats as a request to clear
            // all tables.
            return  Arrays.asList(curThread.getMemorySpaces());
        }
        return new ArrayList<String>();
	}

	/**
	 * Retrieve the name of the specified memory page.
	 */
	private String getMemoryPageName(int memPage)
	{
        ThreadDMContext curThread = DebugUIUtils.getActiveDebugThreadDMContext();
        if (curThread != null)
        {
            return curThread.getMemoryPageName(memPage);
        }
        return "";
	}
	
	/**
	 * Indicate whether the specified memory page is set to be hidden.
	 */
	private boolean isMemoryPageHidden(int memPage)
	{
        ThreadDMContext curThread = DebugUIUtils.getActiveDebugThreadDMContext();
        if (curThread != null)
        {
            return curThread.isMemoryPageHidden(memPage);
        }
        // With no active thread every page counts as hidden, so createForm() adds only null
        // entries.
        return true;
	}
	
	/**
	 * The selected memory server has indicated that its memory data is out of synchronization with
	 * the target and has requested a refresh of the data to eliminate this situation.
	 * This method services the call back request to synchronize the memory data.
	 */
	public void handleClientRefreshRequiredEvent(EventObject sender, final RefreshRequiredEventArgs args)
	{
		// Declared final so the Runnable below can read it.
		final EnumReasonForRefresh reason = args.getReason();
		if (reason.equals(EnumReasonForRefresh.TARGET_RESET)
				|| reason.equals(EnumReasonForRefresh.TARGET_RESTARTED)
				|| reason.equals(EnumReasonForRefresh.MEMORY_MAP_UPDATE)
				|| reason.equals(EnumReasonForRefresh.TARGET_CONNECTED)
				|| reason.equals(EnumReasonForRefresh.TARGET_DISCONNECTED)
				|| reason.equals(EnumReasonForRefresh.TARGET_CONNECTED))
		{
			// The callback may arrive off the UI thread; widgets are touched only inside
			// asyncExec.
			Display.getDefault().asyncExec(new Runnable() 
			{
				public void run() 
				{
					// A refresh queued before dispose() finds the view's widgets gone: nothing to do.
					if (fSashForm.isDisposed())
					{
						return;
					}
					// Connect and disconnect can change the server and its pages, so the tables
					// are rebuilt; other reasons only reload data.
					if (reason.equals(EnumReasonForRefresh.TARGET_CONNECTED) 
							|| reason.equals(EnumReasonForRefresh.TARGET_DISCONNECTED))
					{
						// Must run before createForm() so the old server is unregistered and the
						// viewer list restarts at index 0.
						disposeObjects();
						
						Control[] controls = fSashForm.getChildren();
				    	for (Control control : controls)
				    	{
				    		control.dispose();
				    	}
						createForm();
						// Forces layout of the newly created children, which would otherwise keep
						// zero size.
						fSashForm.layout(true, true);
					}
					
					update();
				}
			});
		}
	}
	
	/**
	 * For each table viewer, update the data that it contains.
	 */
	private void update ()
	{
    	// Determine which memory spaces are visible and present the corresponding set of memory maps.
    	// These memory spaces are not necessarily the same as the System memory pages.
		List<String> visibleMemPages = getMemorySpaces();
        ArrayList<MemoryPageHandler> memPages = getMemoryPageHandlers();
		if (memPages != null && !visibleMemPages.isEmpty())
		{
			for (int i = 0; i < memPages.size(); i++) // iterate over memory pages
			{
	    		MemoryPageHandler memPage = memPages.get(i);
	    		if (!isMemoryPageHidden(i))
	    		{
		    		TableViewer tableViewer = tableViewers.get(i);
			        MemoryMapRegionList regionList = memPage.getMemoryMapRegionList();
			        ArrayList<IMemoryRegion> list = new ArrayList<IMemoryRegion>();
			        
			        long maxAdrs = regionList.getMaxAdrs();
			        long minAdrs = regionList.getMinAdrs();
			        // The MAU count covers the whole span from minAdrs to maxAdrs, so every region
			        // of the page is listed.
			        long numMAUs = regionList.getTargetDeviceInfo().getNumMausInAddressRange(minAdrs, maxAdrs, memPage.getMemoryPageNumber());
			       
			        regionList.getListOfRegionsInAddressRange (minAdrs, numMAUs, list);
					// Hidden pages and pages with no viewer are skipped.
					if (tableViewer != null && tableViewer.getContentProvider() != null)
					{
						tableViewer.setInput (list);
					}
	    		}
			}
		}
		else
		{
			// No memory pages available: clear all of the tables
	    	for (TableViewer tableViewer : tableViewers)
	        {
				if (tableViewer != null && tableViewer.getContentProvider() != null)
				{
					tableViewer.setInput (null);
				}
	        }
		}
	}
	
}
