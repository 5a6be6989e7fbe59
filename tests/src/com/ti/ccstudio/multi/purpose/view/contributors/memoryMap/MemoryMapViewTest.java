/*
 * Checks the Memory Map page of the host view: its link to the GEL Files page, its columns, and
 * the tab and table per memory page it builds from the GEL_MapAdd calls in GEL files loaded on the
 * target. The tables are read back depth first from the page's widgets, and the test polls until
 * the tabs and rows match. Other tests disconnect, connect and reset the target, hide memory pages
 * through system properties, and switch pages while refreshes are still queued, expecting no error
 * in the platform log.
 */
package com.ti.ccstudio.multi.purpose.view.contributors.memoryMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ti.ccstudio.multi.purpose.view.contributors.PageTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

public class MemoryMapViewTest extends PageTestSupport
{
    /**
     * Read from MAP_TABLES, the second argument is the page, the third the length, and the last
     * two flags give R and W. The end is start + length - 1, so 0x1000 + 0x100 - 1 = 0x10FF. Page
     * 0's rows are listed by start address, so 0x0 comes before 0x1000.
     */
    static final String MAP = "StartUp()\n{\n    GEL_MapAdd(0x8000, 1, 0x800, 1, 1);\n    GEL_MapAdd(0x1000, 0, 0x100, 1, 0);\n    GEL_MapAdd(0, 0, 0x100, 0, 1);\n}\n";
    /**
     * One tab per memory page, as "index: name".
     */
    static final List<String> TABS = List.of("0: Program", "1: Data");
    /** The tables of the two pages once MAP is loaded. */
    static final List<List<String>> MAP_TABLES = List.of(List.of("0x0 0xFF W", "0x1000 0x10FF R"), List.of("0x8000 0x87FF RW"));

    /** The tab texts, empty when there is no tab folder. */
    static List<String> tabs(Composite page)
    {
        return ui(() ->
        {
            TabFolder folder = find(page, TabFolder.class, f -> true);
            // No tab folder shows up both with a single visible page and when the target is
            // disconnected.
            return folder == null ? List.<String>of() : Arrays.stream(folder.getItems()).map(item -> item.getText()).toList();
        });
    }

    /** Each table's rows as "start end attributes". */
    static List<List<String>> tables(Composite page)
    {
        return ui(() ->
        {
            List<List<String>> tables = new ArrayList<List<String>>();
            collect(page, tables);
            return tables;
        });
    }

    private static void collect(Composite parent, List<List<String>> tables)
    {
        for (Control child : parent.getChildren())
        {
            // In SWT a Table is itself a Composite, so it is checked first and its children are
            // not searched.
            if (child instanceof Table table)
            {
                // Columns 0 to 2 are joined by spaces, for example "0x1000 0x10FF R".
                tables.add(Arrays.stream(table.getItems()).map(row -> row.getText(0) + " " + row.getText(1) + " " + row.getText(2)).toList());
            }
            else if (child instanceof Composite composite)
            {
                collect(composite, tables);
            }
        }
    }

    static void waitForTables(Composite page, List<String> tabs, List<List<String>> tables)
    {
        // Tabs and tables are both read on each poll, so the wait ends only when both match
        // together.
        waitFor("tabs " + tabs + " and tables " + tables, () -> tabs(page).equals(tabs) && tables(page).equals(tables));
    }

    @Test
    void pageShowsTheLinkAndOneTablePerVisibleMemoryPage()
    {
        Composite page = showPage("Memory Map");
        assertEquals("The memory map comes from the GEL files loaded on the target (GEL_MapAdd). To change it, load a GEL file in <a>GEL Files</a>.",
                ui(() -> find(page, Link.class, link -> true).getText()));
        assertEquals(List.of("Start Address", "End Address", "Attributes"),
                ui(() -> Arrays.stream(find(page, Table.class, table -> true).getColumns()).map(TableColumn::getText).toList()));
        engineLoads(gelFile("map.gel", MAP));
        waitForTables(page, TABS, MAP_TABLES);
    }

    @Test
    void tablesAreRebuiltOnDisconnectAndConnect()
    {
        Composite page = showPage("Memory Map");
        engineLoads(gelFile("map.gel", MAP));
        waitForTables(page, TABS, MAP_TABLES);
        ui(() -> { TARGET.disconnect(); return null; });
        // Disconnecting removes every tab and table.
        waitForTables(page, List.of(), List.of());
        ui(() -> { TARGET.connect(); return null; });
        // After connect, both tabs come back but hold no rows.
        waitForTables(page, TABS, List.of(List.of(), List.of()));
        ui(() -> { TARGET.reset(); return null; });
        // After reset, loading the map file again fills both tables as before.
        engineLoads(gelFile("map.gel", MAP));
        waitForTables(page, TABS, MAP_TABLES);
    }

    @Test
    void hiddenPagesGetNoTableAndKeepTheirIndex()
    {
        // The properties are set before the page is shown and before each connect, since the test
        // expects the tabs to be built again from them.
        System.setProperty("memory.pages", "Program,Data,IO");
        System.setProperty("memory.hiddenPages", "Data");
        try
        {
            Composite page = showPage("Memory Map");
            ui(() -> { TARGET.connect(); return null; });
            engineLoads(gelFile("io.gel", "GEL_MapAdd(0x100, 2, 0x10, 1, 1);"));
            // With Data hidden, IO keeps index 2 in its tab text, and the map call on page 2 fills
            // the IO table: 0x100 + 0x10 - 1 = 0x10F.
            waitForTables(page, List.of("0: Program", "2: IO"), List.of(List.of(), List.of("0x100 0x10F RW")));

            // with one visible page, a single table and no tabs
            System.setProperty("memory.hiddenPages", "Data,IO");
            ui(() -> { TARGET.connect(); return null; });
            waitForTables(page, List.of(), List.of(List.of()));
        }
        finally
        {
            // Clearing in finally keeps the properties out of later tests even when an assertion
            // fails.
            System.clearProperty("memory.pages");
            System.clearProperty("memory.hiddenPages");
        }
    }

    @Test
    void linkSelectsTheGelFilesPage()
    {
        Composite page = showPage("Memory Map");
        Tree tree = hostTree();
        // The link must select GEL Files in the host tree and fill the same composite with that
        // page's table.
        ui(() -> { click(find(page, Link.class, link -> true)); return null; });
        assertEquals("GEL Files", ui(() -> tree.getSelection()[0].getText()));
        assertNotNull(ui(() -> find(page, Table.class, table -> table.getColumn(0).getText().equals("GEL File"))));
    }

    @Test
    void aPageSwitchedAwayGetsNoMoreEvents()
    {
        showPage("Memory Map");
        Tree tree = hostTree();
        // a refresh still queued when the user switches away, then events after the switch
        ui(() -> { TARGET.connect(); select(tree, "GEL Files"); return null; });
        ui(() -> { TARGET.disconnect(); TARGET.connect(); return null; });
        engineLoads(gelFile("map.gel", MAP));
        waitFor("the map loaded", () -> gelFileCount() == 1);
        // flush waits for the UI runnables queued so far, so any refresh left from the Memory Map
        // page has run before the log is checked.
        flush();
        // No error may reach the platform log from the page that was switched away.
        assertEquals(List.of(), LOG.stream().filter(status -> status.getSeverity() == IStatus.ERROR).map(IStatus::toString).toList());
    }
}
