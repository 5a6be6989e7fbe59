/*
 * Lets the user pick one or more .gel files in a multi-select open dialog and runs the GEL load
 * command once per chosen file through the inherited doActionFor overload. The dialog starts in
 * the folder last used by this action, else the one stored in the workbench dialog settings
 * section "GelLoadDialog", else the workspace root location, and the chosen folder is saved back
 * to those settings.
 */
package com.ti.ccstudio.multi.purpose.view.contributors.GelFiles;

import com.ti.ccstudio.multi.purpose.view.contributors.MultipurposeContributorMessages;
import com.ti.debug.engine.IDspTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class GelLoadAction extends GelFileAction
{
    // Member Data
    final String GEL_CMD = "GEL_LoadGel";
    private String previousFilePath = null;

    public GelLoadAction()
    {
        super();
    }

    public GelLoadAction(String text, IDspTask dspTask, Table table)
    {
        super(text, dspTask, table);
    }

    protected void doActionFor()
    {
        boolean performAction = true;
        String filePath = null;
        
        FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.OPEN | SWT.MULTI);

        fileDialog.setText(MultipurposeContributorMessages.GelLoadFileDialog_Title);
        IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings dialogSettings = workbenchSettings.getSection("GelLoadDialog");
        if (dialogSettings == null) 
        {
            dialogSettings= workbenchSettings.addNewSection("GelLoadDialog");
        }
        if(previousFilePath == null)
        {
            previousFilePath =  dialogSettings.get("filterPath");
            if (previousFilePath == null) 
            {
                previousFilePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
            }
        }
        fileDialog.setFilterPath(previousFilePath);
        List<String> filterNames = new ArrayList<String>();
        List<String> filterExtensions = new ArrayList<String>();
        filterNames.add(MultipurposeContributorMessages.GelLoadFileDialog_Filter_Name);
        filterExtensions.add("*.gel");
        fileDialog.setFilterNames(filterNames.toArray(new String[filterNames.size()]));
        fileDialog.setFilterExtensions(filterExtensions.toArray(new String[filterExtensions.size()]));
        // A cancelled dialog returns null, so nothing is loaded and the stored folder stays
        // unchanged.
        performAction = (fileDialog.open() != null);
        
        if (performAction) 
        {
            String[] fileNames = fileDialog.getFileNames();
            previousFilePath = fileDialog.getFilterPath();
            String separator = ""; //$NON-NLS-1$
            // A separator is added only when the folder lacks a trailing one; "C:\gel" and "a.gel"
            // give "C:\gel\a.gel".
            if (!previousFilePath.endsWith(File.separator))
            {
                separator = File.separator;
            }
            for (String  fileName : fileNames) 
            {
                filePath = previousFilePath + separator + fileName;
                
                //run the command with a single file name
                doActionFor(GEL_CMD, filePath);               
            }
            dialogSettings.put("filterPath", previousFilePath);
        }
    }
}
