/*
 * Drives the GEL Files page of the host view as a user would and checks it against the engine's
 * list of loaded GEL files. Each test writes files into new temporary folders. It loads them
 * either straight through the target's expression evaluator or through the page's menu actions. It
 * then polls the table until its "name|status" rows match. The native file dialog can't be reached
 * through SWT, so the xdotool program drives it. Other tests check the console for engine errors,
 * the tooltip shells and the engine listener that the page adds and removes.
 */
package com.ti.ccstudio.multi.purpose.view.contributors.GelFiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.ccstudio.multi.purpose.view.contributors.PageTestSupport;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.IGelFiles;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.junit.jupiter.api.Test;

public class GelFilesViewTest extends PageTestSupport
{
    /**
     * GOOD closes its StartUp body and BROKEN lacks the closing brace, so the engine reports
     * Success for the one and Fail for the other.
     */
    static final String GOOD = "StartUp()\n{\n    GEL_MapAdd(0x1000, 0, 0x100, 1, 0);\n}\n";
    static final String BROKEN = "StartUp()\n{\n    GEL_MapAdd(0x1000, 0, 0x100, 1, 0);\n";

    static Table gelTable()
    {
        Composite page = showPage("GEL Files");
        // The predicate accepts any table, so this is the first Table found under the page, depth
        // first.
        return ui(() -> find(page, Table.class, table -> true));
    }

    /** The rows as "name|status". */
    static List<String> rows(Table table)
    {
        return ui(() -> Arrays.stream(table.getItems()).map(item -> item.getText(0) + "|" + item.getText(1)).toList());
    }

    static void waitForRows(Table table, String... rows)
    {
        // With no rows given, this waits for an empty table.
        waitFor("rows " + Arrays.toString(rows), () -> rows(table).equals(List.of(rows)));
    }

    static void xdotool(String... arguments) throws Exception
    {
        // timeout kills xdotool after 20 seconds, so a dialog that never shows fails the exit-code
        // check instead of hanging the run; any non-zero exit fails the test.
        List<String> command = new ArrayList<String>(List.of("timeout", "20", "xdotool"));
        command.addAll(List.of(arguments));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    void pageListsTheEngineGelFilesAndFollowsItsChanges()
    {
        Table table = gelTable();
        assertEquals(List.of("GEL File", "Status"), ui(() -> Arrays.stream(table.getColumns()).map(c -> c.getText()).toList()));
        Path good = gelFile("good.gel", GOOD);
        // Both files go through the engine, not the page, so the rows can only appear if the page
        // follows the engine's list.
        engineLoads(good);
        engineLoads(gelFile("broken.gel", BROKEN));
        waitForRows(table, "good.gel|Success", "broken.gel|Fail");
        assertNotNull(ui(() -> table.getItem(0).getImage(0)));
        // The row shows just the file name, while its data is a GelFileStatus holding the full
        // path.
        assertEquals(good.toString(), ui(() -> ((GelFilesView.GelFileStatus) table.getItem(0).getData()).name));
    }

    @Test
    void loadSendsTheChosenFileAndRemembersItsFolder() throws Exception
    {
        Path file = gelFile("board.gel", GOOD);
        Table table = gelTable();
        // a user's click comes with the workbench window active, the file dialog's parent
        ui(() -> { table.getShell().forceActive(); return null; });
        waitFor("the workbench window to be active", () -> table.getDisplay().getActiveShell() == table.getShell());
        AtomicBoolean closed = new AtomicBoolean();
        MenuItem load = menuItem(table, "Load GEL...");
        // The click opens a modal dialog and returns only when the dialog closes, so it runs later
        // on the UI thread and closed marks that return.
        later(() -> { click(load); closed.set(true); });
        // Waits for the visible window titled exactly "Load GEL Files" and focuses it, so the
        // typed path goes into the dialog.
        xdotool("search", "--sync", "--onlyvisible", "--name", "^Load GEL Files$", "windowfocus", "--sync");
        xdotool("type", "--delay", "50", file.toString());
        // The pause gives the dialog time to take in the whole typed path before Return confirms
        // it.
        Thread.sleep(500);
        xdotool("key", "Return");
        waitFor("the dialog to close", closed::get);
        waitForRows(table, "board.gel|Success");
        // The chosen file's folder must be stored as filterPath in the workbench's GelLoadDialog
        // settings section.
        assertEquals(file.getParent().toString(), WorkbenchPlugin.getDefault().getDialogSettings().getSection("GelLoadDialog").get("filterPath"));

        // Cancel loads nothing
        closed.set(false);
        later(() -> { click(menuItem(table, "Load GEL...")); closed.set(true); });
        xdotool("search", "--sync", "--onlyvisible", "--name", "^Load GEL Files$", "windowfocus", "--sync");
        xdotool("key", "Escape");
        waitFor("the dialog to close", closed::get);
        assertEquals(List.of("board.gel|Success"), rows(table));
    }

    @Test
    void reloadLoadsTheSelectedFilesAgain() throws Exception
    {
        Path file = gelFile("fixed.gel", BROKEN);
        Table table = gelTable();
        engineLoads(file);
        waitForRows(table, "fixed.gel|Fail");
        // The file first loads as Fail, then is fixed on disk; Reload with every row selected must
        // load the same path again and turn the row to Success.
        Files.writeString(file, GOOD);
        ui(() -> { table.selectAll(); click(menuItem(table, "Reload")); return null; });
        waitForRows(table, "fixed.gel|Success");
    }

    @Test
    void removeUnloadsTheSelectedFiles()
    {
        Table table = gelTable();
        engineLoads(gelFile("first.gel", GOOD));
        engineLoads(gelFile("second.gel", GOOD));
        waitForRows(table, "first.gel|Success", "second.gel|Success");
        // Only the selected row, second.gel, may be unloaded.
        ui(() -> { table.select(1); click(menuItem(table, "Remove")); return null; });
        waitForRows(table, "first.gel|Success");
    }

    @Test
    void removeAllUnloadsEveryFileOnlyAfterYes()
    {
        Table table = gelTable();
        engineLoads(gelFile("first.gel", GOOD));
        engineLoads(gelFile("second.gel", GOOD));
        waitForRows(table, "first.gel|Success", "second.gel|Success");
        MenuItem removeAll = menuItem(table, "Remove All");
        AtomicBoolean answered = new AtomicBoolean();
        // The click blocks in the question dialog, so it runs later on the UI thread, and answered
        // shows when No has made it return.
        later(() -> { click(removeAll); answered.set(true); });
        Shell question = dialog("Remove All");
        assertNotNull(ui(() -> find(question, Label.class, label -> label.getText().equals("Remove all GEL files from the target?"))));
        press("Remove All", "No");
        waitFor("the answer", answered::get);
        // what No sent would reach the engine before this load, through the same session
        GelLoadAction load = new GelLoadAction("Load", TARGET.getDspTask(), table);
        load.doActionFor(load.GEL_CMD, gelFile("third.gel", GOOD).toString());
        // Three rows mean No unloaded neither of the first two files.
        waitForRows(table, "first.gel|Success", "second.gel|Success", "third.gel|Success");
        // This time the click is not awaited; Yes must unload both files, so the table empties and
        // nothing reaches the console, which startClean reset.
        later(() -> click(removeAll));
        press("Remove All", "Yes");
        waitForRows(table);
        assertEquals("", console());
    }

    @Test
    void openShowsTheFileInAnEditorOrAnError() throws Exception
    {
        Path file = gelFile("open.gel", GOOD);
        Path gone = gelFile("gone.gel", GOOD);
        Table table = gelTable();
        engineLoads(file);
        waitForRows(table, "open.gel|Success");
        ui(() -> { table.select(0); click(menuItem(table, "Open")); return null; });
        // Open must leave an active editor whose input is named after the file.
        IEditorPart editor = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
        assertEquals("open.gel", editor.getEditorInput().getName());
        // closeAllEditors(false) closes without asking to save, so no dialog blocks the UI thread.
        ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));

        // a double-click opens too; a file that is gone gives an error
        engineLoads(gone);
        waitForRows(table, "open.gel|Success", "gone.gel|Success");
        // gone.gel was loaded while it existed; deleting it makes the open fail.
        Files.delete(gone);
        // SWT sends DefaultSelection on a double-click; it runs later because the error dialog it
        // opens is modal.
        later(() -> { table.select(1); table.notifyListeners(SWT.DefaultSelection, new Event()); });
        Shell error = dialog("GEL Files");
        assertNotNull(ui(() -> find(error, Label.class, label -> label.getText().equals("The file " + gone + " does not exist or is a folder."))));
        // OK closes the error dialog, so no modal shell is left open for the next test.
        press("GEL Files", "OK");
    }

    @Test
    void tooltipShowsPathAndStatusUntilTheMouseLeaves()
    {
        Path file = gelFile("tip.gel", BROKEN);
        Path other = gelFile("other.gel", GOOD);
        Table table = gelTable();
        engineLoads(file);
        engineLoads(other);
        waitForRows(table, "tip.gel|Fail", "other.gel|Success");
        // Hover over row 0 shows that file's full path and status.
        mouse(table, 0, SWT.MouseHover);
        assertEquals("File: " + file + "\nStatus: Fail", tooltip());
        // Moving onto another row while the tooltip shows switches its text to that row.
        mouse(table, 1, SWT.MouseMove);
        assertEquals("File: " + other + "\nStatus: Success", tooltip());
        // MouseExit hides the tooltip, so no shell matches in tooltip().
        mouse(table, 1, SWT.MouseExit);
        assertNull(tooltip());
        mouse(table, 0, SWT.MouseHover);
        // A key press also hides a tooltip shown by hover.
        mouse(table, 0, SWT.KeyDown);
        assertNull(tooltip());
    }

    /** Sends a mouse event of that type over the row. */
    static void mouse(Table table, int row, int type)
    {
        ui(() ->
        {
            Rectangle bounds = table.getItem(row).getBounds(0);
            Event event = new Event();
            // The point lies 2 pixels inside the top-left of the row's first cell, so it falls on
            // that row; a cell at (0, 20) gives (2, 22).
            event.x = bounds.x + 2;
            event.y = bounds.y + 2;
            table.notifyListeners(type, event);
            return null;
        });
    }

    /** The text of the tooltip shown, or null. */
    static String tooltip()
    {
        // Any visible shell whose only child is a Label counts as the tooltip, and the first such
        // shell's text is returned.
        return ui(() -> Arrays.stream(PlatformUI.getWorkbench().getDisplay().getShells())
                .filter(shell -> shell.isVisible() && shell.getChildren().length == 1 && shell.getChildren()[0] instanceof Label)
                .map(shell -> ((Label) shell.getChildren()[0]).getText()).findFirst().orElse(null));
    }

    @Test
    void menuEnablesActionsBySelectionAndRows()
    {
        Table table = gelTable();
        // With no rows, only Load GEL... is enabled; any row enables Remove All, and Open, Reload
        // and Remove also need a selected row.
        assertEquals(List.of("Open=false", "Reload=false", "Remove=false", "Remove All=false", "Load GEL...=true"), menu(table));
        engineLoads(gelFile("menu.gel", GOOD));
        waitForRows(table, "menu.gel|Success");
        ui(() -> { table.deselectAll(); return null; });
        assertEquals(List.of("Open=false", "Reload=false", "Remove=false", "Remove All=true", "Load GEL...=true"), menu(table));
        ui(() -> { table.select(0); return null; });
        assertEquals(List.of("Open=true", "Reload=true", "Remove=true", "Remove All=true", "Load GEL...=true"), menu(table));
    }

    /** The context menu's actions as "text=enabled". */
    static List<String> menu(Table table)
    {
        // An item with empty text matches nothing, so this call only shows the menu, updating the
        // enabled states before they are read; separators are left out.
        menuItem(table, "");
        return ui(() -> Arrays.stream(table.getMenu().getItems()).filter(item -> (item.getStyle() & SWT.SEPARATOR) == 0)
                .map(item -> item.getText() + "=" + item.getEnabled()).toList());
    }

    @Test
    void engineErrorsGoToTheSessionConsole()
    {
        Table table = gelTable();
        GelLoadAction load = new GelLoadAction("Load", TARGET.getDspTask(), table);
        GelRemoveAction remove = new GelRemoveAction("Remove", TARGET.getDspTask(), table);
        // The path is put into the GEL string as given, so the quote in the third path ends the
        // string early and that evaluation fails outright.
        load.doActionFor(load.GEL_CMD, "/nowhere/missing.gel");
        remove.doActionFor(remove.GEL_CMD, "/nowhere/loaded.gel");
        load.doActionFor(load.GEL_CMD, "/nowhere/a\"quote.gel");
        // The lines come in no fixed order, so they are sorted; both GEL_LoadGel lines sort before
        // GEL_UnloadGel ('L' before 'U'), and "a\"quote" sorts before "missing".
        waitFor("three errors", () -> console().lines().count() == 3);
        // the thrown exception is printed at once, the engine's errors when they come
        List<String> errors = console().lines().sorted().toList();
        assertEquals("[error] Error evaluating GEL_LoadGel(\"/nowhere/a\"quote.gel\"): Cannot evaluate GEL_LoadGel(\"/nowhere/a\"quote.gel\")", errors.get(0));
        // Only the start is compared, since the engine's read error goes on after the path.
        assertTrue(errors.get(1).startsWith("[error] Error evaluating GEL_LoadGel(\"/nowhere/missing.gel\"): Cannot read GEL file /nowhere/missing.gel"), errors.get(1));
        assertEquals("[error] Error evaluating GEL_UnloadGel(\"/nowhere/loaded.gel\"): GEL file is not loaded: /nowhere/loaded.gel", errors.get(2));
    }

    @Test
    void blankPathsSendNothingAndBackslashesSurviveTheExpression()
    {
        // The file name holds a backslash, and the row must show it unchanged after the path
        // passes through the GEL string literal.
        Path file = gelFile("back\\slash.gel", GOOD);
        Table table = gelTable();
        GelLoadAction load = new GelLoadAction("Load", TARGET.getDspTask(), table);
        // null and a blank path must send nothing: no error reaches the console and only the
        // backslash file shows.
        load.doActionFor(load.GEL_CMD, null);
        load.doActionFor(load.GEL_CMD, " ");
        load.doActionFor(load.GEL_CMD, file.toString());
        waitForRows(table, "back\\slash.gel|Success");
        assertEquals("", console());
    }

    @Test
    void actionsSkipRowsThatHoldNoGelFile()
    {
        Table table = gelTable();
        engineLoads(gelFile("first.gel", GOOD));
        waitForRows(table, "first.gel|Success");
        ui(() ->
        {
            // This row holds no GelFileStatus as data; with every row selected, Remove must skip
            // it and still unload first.gel without printing an error.
            TableItem stranger = new TableItem(table, SWT.NONE, 0);
            table.selectAll();
            click(menuItem(table, "Remove"));
            stranger.dispose();
            return null;
        });
        waitFor("first.gel unloaded", () -> gelFileCount() == 0);
        assertEquals("", console());
    }

    @Test
    void switchingPagesFreesTheImagesAndDetachesTheListener()
    {
        Table table = gelTable();
        engineLoads(gelFile("icon.gel", GOOD));
        waitForRows(table, "icon.gel|Success");
        Image icon = ui(() -> table.getItem(0).getImage(0));
        showPage("Memory Map");
        // Leaving the GEL Files page must dispose the images its rows showed.
        assertTrue(ui(() -> icon.isDisposed()));

        // the listener removed is the one added, on the same user
        List<ISimpleEventListener> listeners = new ArrayList<ISimpleEventListener>();
        // A fake event records the listeners added to it and removes them through List.remove,
        // which compares by equals, so a listener other than the one added leaves the list
        // unchanged.
        ISimpleEvent listChanged = new ISimpleEvent()
        {
            public void addISimpleEventListener(ISimpleEventListener listener)
            {
                listeners.add(listener);
            }

            public void removeISimpleEventListener(ISimpleEventListener listener)
            {
                listeners.remove(listener);
            }
        };
        // The fake task passes the evaluator and GEL file list through to the real target but
        // gives its own list-changed event, so only listeners added through this task's user are
        // recorded.
        IDspTask task = new IDspTask()
        {
            public IExpressionEvaluator getExpressionEvaluator()
            {
                return TARGET.getDspTask().getExpressionEvaluator();
            }

            public IDspUser createDspUser()
            {
                return new IDspUser()
                {
                    public IGelFiles getGelFiles()
                    {
                        return TARGET.getDspTask().createDspUser().getGelFiles();
                    }

                    public ISimpleEvent onGelFileListChanged()
                    {
                        return listChanged;
                    }
                };
            }
        };
        GelFilesView view = new GelFilesView();
        Shell shell = ui(() -> new Shell());
        // populated again for another task, the page follows that task's user
        ui(() -> { view.populateView(shell, TARGET.getDspTask(), null); view.populateView(shell, task, null); return null; });
        // The second populateView added exactly one listener to the fake event.
        assertEquals(1, listeners.size());
        ui(() -> { view.dispose(); shell.dispose(); return null; });
        // Disposing the view must take that same listener off the fake event.
        assertEquals(List.of(), listeners);
    }
}
