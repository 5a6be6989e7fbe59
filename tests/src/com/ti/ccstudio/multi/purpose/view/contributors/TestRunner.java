/*
 * Starts the test run once the workbench is up, as an Eclipse startup extension. It runs the three
 * test classes through a JUnit Platform launcher that has only the Jupiter engine. It then prints
 * the failures and the pass and fail counts and ends the JVM.
 */
package com.ti.ccstudio.multi.purpose.view.contributors;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import com.ti.ccstudio.multi.purpose.view.contributors.GelFiles.GelFilesViewTest;
import com.ti.ccstudio.multi.purpose.view.contributors.memoryMap.MemoryMapViewTest;

import java.io.PrintWriter;

import org.eclipse.ui.IStartup;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

/**
 * Runs the tests once the workbench has started, prints "N passed, N failed" and exits with 0 only
 * when all passed, 1 on any other end. JUnit's engine is named here, since its discovery does not cross bundles.
 */
public class TestRunner implements IStartup
{
    public void earlyStartup()
    {
        try
        {
            runTests();
        }
        finally
        {
            // When runTests returns normally it has already exited the JVM, so this exit with 1 is
            // reached only if runTests throws first.
            System.exit(1);
        }
    }

    private void runTests()
    {
        // The console is captured before any test runs, so console() in the tests sees their
        // output.
        PageTestSupport.captureConsole();
        SummaryGeneratingListener listener = new SummaryGeneratingListener();
        LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false).addTestEngines(new JupiterTestEngine()).build())
                .execute(LauncherDiscoveryRequestBuilder.request().selectors(selectClass(GelFilesViewTest.class),
                        selectClass(MemoryMapViewTest.class), selectClass(ActivatorTest.class)).build(), listener);
        TestExecutionSummary summary = listener.getSummary();
        // Each failure is printed with at most 30 stack trace lines.
        summary.printFailuresTo(new PrintWriter(System.out), 30);
        System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTestsFailedCount() + " failed");
        // 0 also needs at least one passed test, so a run that found no tests exits with 1.
        System.exit(summary.getTestsFailedCount() == 0 && summary.getTestsSucceededCount() > 0 ? 0 : 1);
    }
}
