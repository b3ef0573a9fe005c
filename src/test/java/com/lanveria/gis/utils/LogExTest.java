/*
 * Checks that LogEx writes messages and exception traces, causes included, into a file for each
 * day under external storage. It also checks that GyoroUncaughtExceptionHandler logs a crash on
 * another thread and then passes it to the default handler set before it.
 */
package com.lanveria.gis.utils;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lanveria.net.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

// AppTestRunner gives this class a sandbox of its own, so the handler class first loads in this test.
@RunWith(AppTestRunner.class)
public class LogExTest {
    /**
     * Rebuilds the expected log path from today's date: a folder named by
     * StringUtils.toFormattedDate and a file named with yyyy-MM-dd. A missing file reads as empty,
     * so the asserts fail instead of throwing.
     */
    private static String todaysLog() throws Exception {
        Date now = new Date();
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Lanveria/Logs/"
                + StringUtils.toFormattedDate(true, now) + "/GyoroGC" + new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    @Test
    public void messagesAndExceptionsGoToTheDaysFile() throws Exception {
        LogEx.setAppName(RuntimeEnvironment.getApplication(), "GyoroGC");
        LogEx.write("counter connected");
        LogEx.write(new IllegalStateException("link lost", new java.io.IOException("pipe broken")));
        String log = todaysLog();
        assertTrue(log, log.contains("counter connected"));
        // The stack frames are written out, since the name of the test method appears in the log.
        assertTrue(log.contains("messagesAndExceptionsGoToTheDaysFile"));
        assertTrue(log.contains("java.lang.IllegalStateException: link lost"));
        assertTrue(log.contains("Caused by: java.io.IOException: pipe broken"));
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        LogEx.setAppName(RuntimeEnvironment.getApplication(), "GyoroGC");
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A capturing handler stands in as the previous default, for the new handler to pass the
        // exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        try {
            // the handler class is loaded here, in this sandbox, and keeps the default set above
            Thread.setDefaultUncaughtExceptionHandler(new GyoroUncaughtExceptionHandler());
            Thread worker = new Thread(() -> { throw new ArithmeticException("boom"); });
            worker.start();
            // join returns only after the worker has ended, and its uncaught handler runs before
            // that, so the log is written before it is read.
            worker.join();
        } finally {
            // Restores the default so that other tests in the process see it unchanged.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(todaysLog().contains("java.lang.ArithmeticException: boom"));
        assertEquals("boom", handedOn.get().getMessage());
    }
}
