package com.ti.ccstudio.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the debugger IDE's plug-in base class: a UI plug-in that publishes its shared
 * instance through singletonInit() once started and clears it through singletonDispose() before
 * it stops.
 */
public abstract class BaseCCSPlugin extends AbstractUIPlugin
{
    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        singletonInit();
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        singletonDispose();
        super.stop(context);
    }

    protected abstract void singletonInit();

    protected abstract void singletonDispose();
}
