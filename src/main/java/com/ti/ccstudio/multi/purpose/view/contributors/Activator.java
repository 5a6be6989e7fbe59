package com.ti.ccstudio.multi.purpose.view.contributors;

import com.ti.ccstudio.core.BaseCCSPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Activator class for the Multi Purpose View Contributors.
 */
public class Activator extends BaseCCSPlugin {

    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.ti.ccstudio.multi.purpose.view.contributors"; //$NON-NLS-1$

    /* The shared instance */
    private static Activator plugin;

    /**
     * Publishes this instance for getDefault(). It is cleared again on dispose, so callers outside
     * the plug-in's active lifetime get null.
     */
    @Override
    protected void singletonInit() {
        plugin = this;
    }

    @Override
    protected void singletonDispose() {
        plugin = null;
    }

    /**
     * Getter for the plugin singleton instance
     * @return the shared instance, or null if not initialized
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    /**
     * Returns the image descriptor for the given image ID. Returns null if there is no image for the
     * given ID.
     * 
     * @param imageId
     *            the ID of the image
     * @return the image associated with the given image ID
     */
    public static ImageDescriptor getImageDescriptor(String imageId)
    {
        // The image is looked up in this plug-in's own bundle, so imageId is a path relative to
        // that bundle's root.
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, imageId);
    }
}
