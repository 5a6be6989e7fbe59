/*
 * requestEvaluation matches the expression and unescapes its string argument on the caller's
 * thread, where a mismatch throws at once. It then queues the evaluation on the single engine
 * thread, so loads and unloads run one at a time in request order. A GEL_MapAdd whose arguments
 * are not numbers, or that names a page the target lacks, marks the file with a parser error.
 * List-changed listeners, and a MEMORY_MAP_UPDATE refresh when a new region was added, are called
 * on the engine thread after the map of loaded files changes. Readers get a copy taken under the
 * same lock on that map.
 */
package com.ti.debug.engine;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.xpcom.XPCOMException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the debug engine of the stand-in target: one list of loaded GEL files and an
 * evaluator thread of its own that understands GEL_LoadGel("path") and GEL_UnloadGel("path").
 * Loading reads the file: it is listed with a parser error when its brackets, braces or string
 * quotes don't balance, and each GEL_MapAdd(address, page, length, read, write) in it adds a region
 * to the memory map.
 */
public class DspTask implements IDspTask, IExpressionEvaluator, ISimpleEvent
{
    /** name("string literal") */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)"); //$NON-NLS-1$
    private static final Pattern MAP_ADD = Pattern.compile("GEL_MapAdd\\s*\\(([^,()]*),([^,()]*),([^,()]*),([^,()]*),([^,()]*)\\)"); //$NON-NLS-1$
    private static final String OPENERS = "([{"; //$NON-NLS-1$
    private static final String CLOSERS = ")]}"; //$NON-NLS-1$

    private final MemoryServer fMemoryServer;
    private final ExecutorService fEngineThread = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "Stand-in debug engine"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });
    /** Loaded files by path, in load order; only the engine's thread changes it. */
    private final Map<String, IGelFile> fGelFiles = new LinkedHashMap<String, IGelFile>();
    private final List<ISimpleEventListener> fListeners = new CopyOnWriteArrayList<ISimpleEventListener>();

    public DspTask(MemoryServer memoryServer)
    {
        fMemoryServer = memoryServer;
    }

    public IExpressionEvaluator getExpressionEvaluator()
    {
        return this;
    }

    public IDspUser createDspUser()
    {
        return new IDspUser()
        {
            public IGelFiles getGelFiles()
            {
                return snapshot();
            }

            public ISimpleEvent onGelFileListChanged()
            {
                return DspTask.this;
            }
        };
    }

    public void addISimpleEventListener(ISimpleEventListener listener)
    {
        fListeners.add(listener);
    }

    public void removeISimpleEventListener(ISimpleEventListener listener)
    {
        fListeners.remove(listener);
    }

    public void requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener, boolean flag)
    {
        Matcher call = CALL.matcher(expression.trim());
        if (!call.matches())
        {
            throw new XPCOMException("Cannot evaluate " + expression); //$NON-NLS-1$
        }
        String function = call.group(1);
        String argument = call.group(2).replaceAll("\\\\(.)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
        fEngineThread.execute(() ->
        {
            String errorMessage = evaluate(function, argument);
            listener.onEvent(() -> errorMessage);
        });
    }

    /** @return null on success, else the error message */
    private String evaluate(String function, String path)
    {
        switch (function)
        {
        case "GEL_LoadGel": //$NON-NLS-1$
            return load(path);
        case "GEL_UnloadGel": //$NON-NLS-1$
            synchronized (fGelFiles)
            {
                if (fGelFiles.remove(path) == null)
                {
                    return "GEL file is not loaded: " + path; //$NON-NLS-1$
                }
            }
            fireListChanged();
            return null;
        default:
            return "Unknown GEL function: " + function; //$NON-NLS-1$
        }
    }

    private String load(String path)
    {
        String text;
        try
        {
            text = Files.readString(Path.of(path));
        }
        catch (IOException | InvalidPathException e)
        {
            return "Cannot read GEL file " + path + ": " + e; //$NON-NLS-1$ //$NON-NLS-2$
        }
        boolean parserError = !isBalanced(text);
        boolean mapChanged = false;
        Matcher mapAdd = MAP_ADD.matcher(text);
        while (mapAdd.find())
        {
            try
            {
                mapChanged |= fMemoryServer.addRegion(Integer.decode(mapAdd.group(2).trim()), Long.decode(mapAdd.group(1).trim()),
                        Long.decode(mapAdd.group(3).trim()), Long.decode(mapAdd.group(4).trim()) != 0, Long.decode(mapAdd.group(5).trim()) != 0);
            }
            catch (NumberFormatException | IndexOutOfBoundsException e)
            {
                // not a number, or a page the target lacks
                parserError = true;
            }
        }
        IGelFile gelFile = new GelFile(path, parserError);
        synchronized (fGelFiles)
        {
            fGelFiles.put(path, gelFile);
        }
        fireListChanged();
        if (mapChanged)
        {
            fMemoryServer.fireRefreshRequired(EnumReasonForRefresh.MEMORY_MAP_UPDATE);
        }
        return null;
    }

    /** @return whether every bracket, brace and parenthesis is closed in order, and every string */
    private static boolean isBalanced(String text)
    {
        Deque<Integer> open = new ArrayDeque<Integer>();
        boolean inString = false;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (inString)
            {
                if (c == '\\')
                {
                    i++;
                }
                else if (c == '"')
                {
                    inString = false;
                }
            }
            else if (c == '"')
            {
                inString = true;
            }
            else if (OPENERS.indexOf(c) >= 0)
            {
                open.push(OPENERS.indexOf(c));
            }
            else if (CLOSERS.indexOf(c) >= 0 && (open.isEmpty() || open.pop() != CLOSERS.indexOf(c)))
            {
                return false;
            }
        }
        return !inString && open.isEmpty();
    }

    private void fireListChanged()
    {
        for (ISimpleEventListener listener : fListeners)
        {
            listener.onEvent();
        }
    }

    private IGelFiles snapshot()
    {
        final List<IGelFile> gelFiles;
        synchronized (fGelFiles)
        {
            gelFiles = new ArrayList<IGelFile>(fGelFiles.values());
        }
        return new IGelFiles()
        {
            public int getCount()
            {
                return gelFiles.size();
            }

            public IGelFile getItem(int index)
            {
                return gelFiles.get(index);
            }

            public void dispose()
            {
            }
        };
    }

    private record GelFile(String getName, boolean containsParserError) implements IGelFile
    {
        public void dispose()
        {
        }
    }
}
