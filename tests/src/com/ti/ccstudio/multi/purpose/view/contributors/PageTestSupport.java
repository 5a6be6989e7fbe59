package com.ti.ccstudio.multi.purpose.view.contributors;

import static org.junit.jupiter.api.Assertions.fail;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.IGelFiles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

/**
 * Drives the workbench as a user would, from the test thread: the host's view, its pages, menus
 * and dialogs. Every test starts with no GEL file loaded and a newly connected target.
 */
public abstract class PageTestSupport
{
    protected static final ThreadDMContext TARGET = DebugUIUtils.getActiveDebugThreadDMContext();
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
    /** What the platform's log received since the test started. */
    protected static final List<IStatus> LOG = new CopyOnWriteArrayList<IStatus>();

    static void captureConsole()
    {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream()
        {
            @Override
            public synchronized void write(int b)
            {
                out.write(b);
                CONSOLE.write(b);
            }
        }, true));
        Platform.addLogListener((status, plugin) -> LOG.add(status));
    }

    @BeforeEach
    void startClean(TestInfo info)
    {
        System.err.println("=== " + info.getDisplayName());
        IGelFiles gelFiles = TARGET.getDspTask().createDspUser().getGelFiles();
        for (int i = 0; i < gelFiles.getCount(); i++)
        {
            String name = gelFiles.getItem(i).getName();
            TARGET.getDspTask().getExpressionEvaluator().requestEvaluation("GEL_UnloadGel(\"" + name.replace("\\", "\\\\") + "\")", data -> {}, false);
        }
        waitFor("no GEL file loaded", () -> gelFileCount() == 0);
        ui(() -> { TARGET.connect(); return null; });
        CONSOLE.reset();
        LOG.clear();
    }

    /** The number of GEL files loaded on the target. */
    protected static int gelFileCount()
    {
        return TARGET.getDspTask().createDspUser().getGelFiles().getCount();
    }

    /** Loads the file through the engine, as any client of the target may. */
    protected static void engineLoads(Path file)
    {
        TARGET.getDspTask().getExpressionEvaluator().requestEvaluation("GEL_LoadGel(\"" + file + "\")", data -> {}, false);
    }

    protected static String console()
    {
        return CONSOLE.toString();
    }

    /** Runs the code on the UI thread and returns its result. */
    protected static <T> T ui(Supplier<T> code)
    {
        AtomicReference<T> result = new AtomicReference<T>();
        Display.getDefault().syncExec(() -> result.set(code.get()));
        return result.get();
    }

    /** Runs the code on the UI thread later, for code that opens a modal dialog. */
    protected static void later(Runnable code)
    {
        Display.getDefault().asyncExec(code);
    }

    /** Waits until the runnables queued on the UI thread so far have run. */
    protected static void flush()
    {
        AtomicBoolean flushed = new AtomicBoolean();
        later(() -> flushed.set(true));
        waitFor("the UI thread's queue", flushed::get);
    }

    /** Waits up to 20 seconds until the condition, checked on the UI thread, holds. */
    protected static void waitFor(String what, Supplier<Boolean> condition)
    {
        for (long end = System.currentTimeMillis() + 20000; !ui(condition); )
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                fail(e);
            }
        }
    }

    /** The host view's tree of pages; opens the view if needed. */
    protected static Tree hostTree()
    {
        return ui(() ->
        {
            try
            {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ti.ccstudio.multi.purpose.view");
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Tree.class,
                    tree -> tree.getItemCount() > 0 && "GEL Files".equals(tree.getItem(0).getText()));
        });
    }

    /** Selects the page in the host's tree as a click would, and returns the composite it fills. */
    protected static Composite showPage(String label)
    {
        Tree tree = hostTree();
        return ui(() -> select(tree, label));
    }

    /** showPage on the UI thread. */
    protected static Composite select(Tree tree, String label)
    {
        TreeItem item = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals(label)).findFirst().get();
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
        return (Composite) tree.getParent().getChildren()[1];
    }

    /** The first control of the type under parent, depth first, that matches. */
    protected static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> matches)
    {
        for (Control child : parent.getChildren())
        {
            if (type.isInstance(child) && matches.test(type.cast(child)))
            {
                return type.cast(child);
            }
            if (child instanceof Composite composite)
            {
                T found = find(composite, type, matches);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the control's context menu, as a right-click does, and returns its item of that text. */
    protected static MenuItem menuItem(Control control, String text)
    {
        return ui(() ->
        {
            Menu menu = control.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            return Arrays.stream(menu.getItems()).filter(item -> item.getText().equals(text)).findFirst().orElse(null);
        });
    }

    /** Sends a selection to the widget, as a click does. */
    protected static void click(Widget widget)
    {
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /** Waits for the dialog of that title to show and returns it. */
    protected static Shell dialog(String title)
    {
        AtomicReference<Shell> dialog = new AtomicReference<Shell>();
        waitFor("dialog " + title, () ->
        {
            dialog.set(Arrays.stream(Display.getDefault().getShells()).filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().orElse(null));
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /** Waits for the dialog of that title and presses its button. */
    protected static void press(String title, String button)
    {
        Shell dialog = dialog(title);
        ui(() ->
        {
            click(find(dialog, Button.class, b -> b.getText().replace("&", "").equals(button)));
            return null;
        });
    }

    /** Writes a GEL file in a new folder. */
    protected static Path gelFile(String name, String text)
    {
        try
        {
            return Files.writeString(Files.createTempDirectory("gel").resolve(name), text);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
