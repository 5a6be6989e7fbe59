/*
 * Checks through the running workbench that the host view lists the two pages, that every message
 * field has a text, that both GEL icons load, and that stopping and starting the bundle clears and
 * restores the shared plugin instance.
 */
package com.ti.ccstudio.multi.purpose.view.contributors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.framework.Bundle;
import org.junit.jupiter.api.Test;

class ActivatorTest extends PageTestSupport
{
    @Test
    void pluginRegistersItsPagesWithTextsAndIconsWhileActive() throws Exception
    {
        Tree tree = hostTree();
        assertEquals(List.of("GEL Files", "Memory Map"), ui(() -> Arrays.stream(tree.getItems()).map(TreeItem::getText).toList()));
        showPage("GEL Files");
        for (Field field : MultipurposeContributorMessages.class.getFields())
        {
            String text = (String) field.get(null);
            // Eclipse NLS leaves a field null or gives it a text starting "NLS missing message"
            // when the properties file has no key for it; the field's name becomes the failure
            // message.
            assertFalse(text == null || text.startsWith("NLS missing message"), field.getName());
        }
        for (String icon : List.of("icons/elcl16/gelfile.ico", "icons/elcl16/gelfile_bad.ico"))
        {
            ui(() -> { Activator.getImageDescriptor(icon).createImage(true).dispose(); return null; });
        }
        Bundle bundle = Activator.getDefault().getBundle();
        // Stopping the bundle must clear what Activator.getDefault returns, and starting it must
        // set it again.
        bundle.stop();
        assertNull(Activator.getDefault());
        bundle.start();
        assertNotNull(Activator.getDefault());
    }
}
