/*
 * Routes uncaught Java exceptions through one shared instance: creating it installs it as the
 * default handler and starts a thread that reinstalls it after random delays of under five
 * seconds. Each reinstall records the handler it displaced, the first in previousHandler and later
 * ones in otherHandlers. On a crash, uncaughtException throttles repeats, asks the filter, reports
 * the stack trace to every callback and lets the launch-crash disposer act. It then forwards the
 * crash to the recorded handlers from a finally block, so only crashes dropped by the 20-second
 * check skip forwarding.
 */
package com.bytedance.tea.crash.handler;

import android.os.SystemClock;

import com.bytedance.tea.crash.util.CrashLogger;
import com.bytedance.tea.crash.util.ThrowableUtils;
import com.bytedance.tea.crash.CrashType;
import com.bytedance.tea.crash.CrashCallback;
import com.bytedance.tea.crash.CrashFilter;
import com.bytedance.tea.crash.CrashContext;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Installed as the JVM-wide default uncaught-exception handler. It reports Java crashes to
 * registered callbacks, then hands the throwable to the handlers that displaced it later and to
 * the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created on the first getInstance call; creating it installs the handler and starts the
     * watchdog thread.
     */
    private static CrashHandler instance;
    /**
     * The default handler found at the first registration; forwardToPrevious calls it last.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Handlers found on later re-registrations, which had displaced this one in between. Being a
     * set, a handler that takes over repeatedly is kept once, and forwarding order follows the
     * set's unspecified iteration order.
     */
    private HashSet<Thread.UncaughtExceptionHandler> otherHandlers = new HashSet<>();
    /**
     * Uptime in milliseconds of the last crash that passed the throttle; -1 until then.
     */
    private long lastCrashTime = -1;
    private CrashDisposer launchCrashDisposer;

    private CrashHandler() {
        registerDefaultHandler();
        startWatchdog();
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Returns true when no filter is registered or when the filter throws, so a failing filter
     * never suppresses reporting.
     */
    private boolean shouldHandleCrash(Thread thread, Throwable throwable) {
        CrashFilter crashFilter = CrashContext.getCallbackCenter().getCrashFilter();
        boolean shouldHandle = true;
        if (crashFilter != null) {
            try {
                shouldHandle = crashFilter.shouldHandle(throwable, thread);
            } catch (Throwable e) {
            }
        }
        return shouldHandle;
    }

    /**
     * Keeps re-registering this handler as the default one at random intervals,
     * in case another handler replaced it.
     */
    private void startWatchdog() {
        try {
            Thread watchdog = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Random random = new Random();
                        // Runs for the life of the process; any throwable ends the loop and the
                        // thread without a trace.
                        while (true) {
                            // The delay is 0 to 4999 ms; for example nextLong -12345 becomes
                            // 12345, and 12345 % 5000 = 2345.
                            android.os.SystemClock.sleep(Math.abs(random.nextLong()) % 5000);
                            registerDefaultHandler();
                        }
                    } catch (Throwable t) {
                    }
                }
            };
            watchdog.start();
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the stack-trace string anew for each callback and passes the JAVA type; a callback
     * that throws is logged and the remaining callbacks still run.
     */
    private void reportCrash(final Thread thread, final Throwable throwable) {
        List<CrashCallback> reporters = CrashContext.getCallbackCenter().getCrashCallbacks();
        final CrashType crashType = CrashType.JAVA;
        for (CrashCallback reporter : reporters) {
            try {
                reporter.onCrash(crashType, ThrowableUtils.getStackTrace(throwable), thread);
            } catch (Throwable e) {
                CrashLogger.logException(e);
            }
        }
    }

    /**
     * If no default existed at the first call, previousHandler stays null, so the next handler
     * that displaces this one fills previousHandler instead of joining the set. A null default
     * seen later is added to the set and skipped when forwarding.
     */
    private void registerDefaultHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
            if (previousHandler == null) {
                previousHandler = handler;
            } else {
                otherHandlers.add(handler);
            }
        }
    }

    /**
     * Walks an array copy of the set, so handlers the watchdog adds after the copy do not affect
     * this pass. Errors from those handlers are logged, but an error from previousHandler
     * propagates to the caller.
     */
    private void forwardToPrevious(Thread thread, Throwable throwable) {
        for (Thread.UncaughtExceptionHandler other
                : otherHandlers.toArray(new Thread.UncaughtExceptionHandler[0])) {
            if (other != null && other != this && other != previousHandler) {
                try {
                    other.uncaughtException(thread, throwable);
                } catch (Throwable e) {
                    CrashLogger.logException(e);
                }
            }
        }
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Optional; while null, uncaughtException skips the dispose step.
     */
    public void setLaunchCrashDisposer(CrashDisposer launchCrashDisposer) {
        this.launchCrashDisposer = launchCrashDisposer;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Ignore crashes that follow a handled one within 20 seconds
        if (android.os.SystemClock.uptimeMillis() - lastCrashTime < 20000) {
            return;
        }
        // Wall-clock time passed to the disposer; the throttle uses uptime instead.
        long crashTime = System.currentTimeMillis();
        try {
            // Set before filtering, so a crash the filter rejects still starts the 20-second
            // window.
            lastCrashTime = android.os.SystemClock.uptimeMillis();
            boolean shouldHandle = shouldHandleCrash(thread, throwable);
            if (!shouldHandle) {
                // Returning here still runs the finally block, so the crash is forwarded though
                // not reported.
                return;
            }
            final CrashType crashType = CrashType.JAVA;
            reportCrash(thread, throwable);
            if (shouldHandle && launchCrashDisposer != null
                    && launchCrashDisposer.shouldDispose(throwable)) {
                // Runs only after every callback has been given the crash.
                launchCrashDisposer.dispose(crashTime, thread, throwable);
                CrashLogger.log("[uncaughtException] mLaunchCrashDisposer " + throwable.toString());
            }
        } catch (Throwable e) {
            CrashLogger.logError(e);
        } finally {
            forwardToPrevious(thread, throwable);
        }
    }
}
