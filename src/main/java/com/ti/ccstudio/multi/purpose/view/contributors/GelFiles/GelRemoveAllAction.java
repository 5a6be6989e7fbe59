/*
 * Asks the user to confirm removing every GEL file; on Yes, it selects all rows of the table when
 * one exists and passes the unload command to the inherited doActionFor(String).
 */
package com.ti.ccstudio.multi.purpose.view.contributors.GelFiles;

import com.ti.ccstudio.multi.purpose.view.contributors.MultipurposeContributorMessages;
import com.ti.debug.engine.IDspTask;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class GelRemoveAllAction extends GelFileAction
{
	/**
	 * Command name handed to the inherited doActionFor(String) once the user confirms.
	 */
	final String GEL_CMD = "GEL_UnloadGel"; 
    
    public GelRemoveAllAction()
	{
		
	}
	
    public GelRemoveAllAction(String text, IDspTask dspTask, Table table)
    {
        super(text, dspTask, table);
    }
    
    @Override
	protected void doActionFor()
    {
    	MessageDialog dialog = new MessageDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				MultipurposeContributorMessages.GelRemoveAllAction_Label,
				null,
				MultipurposeContributorMessages.GelRemoveAllAction_Warning,
				MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
    	
        // open() blocks until the dialog closes and returns the pressed button's index; 0 is Yes,
        // also the default button, so No or any other result skips the removal.
        if (dialog.open() == 0)  
        {
        	// Select all gelFiles prior to remove them   
        	if (fTable != null)
        	{
        		fTable.selectAll();
        	}
        	
        	// Launch remove all command
        	doActionFor(GEL_CMD); 
        }
    }
}
