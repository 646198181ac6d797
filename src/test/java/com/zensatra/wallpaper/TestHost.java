/*
 * Shared helpers for the Robolectric tests. They keep one static HTTP server, started on first use
 * and reused by later tests in the same JVM. They also poll a condition while driving
 * Robolectric's main looper, so work finishing on other threads can post back to the main thread
 * and be seen.
 */
package com.zensatra.wallpaper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts and stops the stand-in server, and waits for work that runs off the main thread. */
public class TestHost {
    /**
     * Stays null when a BindException shows the port is already taken, and then stopServer has
     * nothing to stop.
     */
    private static HttpServer server;

    public static void startServer() throws IOException {
        // A second call while the server runs does nothing, so every setUp can call this.
        if (server == null) {
            try {
                server = StubServer.start(StubServer.PORT, new File(StubServer.DATA_DIR));
            } catch (BindException e) {
                // A stand-in server started by hand (README) already answers on this port.
            }
        }
    }

    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Under Robolectric, tasks posted to the main thread, such as callbacks from
            // background network threads, run only when the looper is idled like this.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds late still
            // passes on the last pass.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
