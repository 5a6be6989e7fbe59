/*
 * Unloads GEL files by passing the unload command name to the inherited doActionFor overload that
 * takes only a command.
 */
package com.ti.ccstudio.multi.purpose.view.contributors.GelFiles;

import com.ti.debug.engine.IDspTask;

import org.eclipse.swt.widgets.Table;

public class GelRemoveAction extends GelFileAction
{
    // Member Data
    final String GEL_CMD = "GEL_UnloadGel";
    
    public GelRemoveAction()
    {
        super();
    }

    public GelRemoveAction(String text, IDspTask dspTask, Table table)
    {
        super(text, dspTask, table);
    }

    protected void doActionFor()
    {
        //unload the selected gel files
        doActionFor(GEL_CMD);
    }
}
