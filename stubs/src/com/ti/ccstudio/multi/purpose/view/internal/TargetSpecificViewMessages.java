package com.ti.ccstudio.multi.purpose.view.internal;

/**
 * Stand-in for the host's messages: the name under which the host lists the GEL Files page.
 */
public class TargetSpecificViewMessages
{
    public static String GelFilesView_Label = "GEL Files"; //$NON-NLS-1$
}
