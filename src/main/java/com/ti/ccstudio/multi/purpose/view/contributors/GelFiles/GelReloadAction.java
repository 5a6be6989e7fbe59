package com.ti.ccstudio.multi.purpose.view.contributors.GelFiles;

import com.ti.debug.engine.IDspTask;

import org.eclipse.swt.widgets.Table;

/**
 * Sends GEL_LoadGel, the command GelLoadAction uses, but with no file dialog; the view enables it
 * only while rows are selected.
 */
public class GelReloadAction extends GelFileAction
{
    // Member Data
    final String GEL_CMD = "GEL_LoadGel";
    
    public GelReloadAction()
    {
        super();
    }

    public GelReloadAction(String text, IDspTask dspTask, Table table)
    {
        super(text, dspTask, table);
    }

    protected void doActionFor()
    {
        //Reloads the selected gel files by executing the command once
        doActionFor(GEL_CMD);
    }
}
