/*
 * Holds the translated text for the GEL files view, its actions and dialogs, and the memory map
 * view. When the class loads, the static block calls NLS.initializeMessages, which fills each
 * public static String field from the bundle entry whose key equals the field name, so renaming a
 * field means renaming its key too. GelFileAction_Error is used as a MessageFormat pattern, with
 * the expression as {0} and the failure message as {1}.
 */
package com.ti.ccstudio.multi.purpose.view.contributors;

import org.eclipse.osgi.util.NLS;

/**
 * Message Resource Bundle Class
 */
public class MultipurposeContributorMessages {

    /**
     * Base name of the properties bundle, matching this class's own qualified name so the file
     * sits in the same package; NLS picks locale-specific variants.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.multi.purpose.view.contributors.MultipurposeContributorMessages"; //$NON-NLS-1$

    /*********************************************************************************************
     ** Gel Helper View Messages
     *********************************************************************************************/
    public static String GelFileAction_Error;

    public static String GelFilesView_Ststus_Success;

    public static String GelFilesView_Ststus_Fail;

    public static String GelFilesView_Column1_Title;

    public static String GelFilesView_Column2_Title;

    public static String GelFilesView_ErrorDialogTitle;

    public static String GelFilesView_EditorError;

    public static String GelFilesView_OpenFileError;

    public static String GelFilesView_Tooltip_Label;

    public static String GelLoadAction_Label;

    public static String GelReloadAction_Label;

    public static String GelRemoveAction_Label;

    public static String GelRemoveAllAction_Label;

    public static String GelOpenAction_Label;

    public static String GelLoadFileDialog_Title;

    public static String GelLoadFileDialog_Filter_Name;

    public static String GelRemoveAllAction_Warning;

    /*********************************************************************************************
     ** Memory Map Messages
     *********************************************************************************************/
    public static String MemoryMapView_Colum1_Title;
    /**
     * Memory map column titles and info text load the same way as the GEL strings above.
     */
    public static String MemoryMapView_Colum2_Title;
    public static String MemoryMapView_Colum3_Title;
    public static String MemoryMapView_Info_Text;

    /**
     * Private constructor, so no instances of this object may be instantiated.
     */
    private MultipurposeContributorMessages()
    {
        // Nothing to do...
    }

    // Static initialization of the NLS translation constants
    static {
        // Initialize the resource bundle
        NLS.initializeMessages(BUNDLE_NAME, MultipurposeContributorMessages.class);
    }
}
