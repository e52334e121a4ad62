/*
 * Runs VersionClass's update check end to end without the network. A loopback HttpServer serves a
 * page carrying whatever version holds. A URL stream handler factory sends every https request to
 * the port named in the store.port system property. Cases set version or point store.port at a
 * closed port, then start a check by launching Main or through startAgain. check waits until one
 * more "update" log line appears, and the outcome is read from the newest dialog and the stored
 * counter.
 */
package com.milenor.tabata.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder3;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The update check that VersionClass, the Application, runs 3 s after start-up. Its own https
 * request for the store page is answered by a server on this machine (loopback), or finds nothing
 * listening, as offline.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionClassTest {

    private static HttpServer server;
    /**
     * Cases write this on the test thread and the server reads it on its own thread, hence
     * volatile. The page puts it between spaces inside the softwareVersion element.
     */
    private static volatile String version;

    @BeforeClass
    public static void serveTheStorePage() throws IOException {
        // Port 0 lets the system choose a free port, which is written into store.port below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = ("<html><body><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        if (System.getProperty("store.port") == null) {
            // https requests go to the loopback port in store.port (the factory can be set once a JVM)
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
                            Integer.parseInt(System.getProperty("store.port")), url.getFile()).openConnection();
                }
            });
        }
        System.setProperty("store.port", "" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServing() throws IOException {
        server.stop(0);
        // A socket bound to a free port and closed at once leaves a port where nothing listens, so
        // any later check fails to connect as if offline.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("store.port", "" + closed.getLocalPort());
        }
    }

    /** Waits the 3 s after start-up, then until the check has come back. */
    private static void check() {
        int done = ShadowLog.getLogsForTag("update").size();
        // Moves the fake clock past the 3 s start-up delay so the check begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The request runs on another thread, so real time must pass. The loop allows up to 2000
        // rounds of 10 ms, about 20 s, running the main looper each round until a new update log
        // appears.
        for (int i = 0; i < 2000 && ShadowLog.getLogsForTag("update").size() == done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Exactly one new log line means one check has finished. The 100 ms idle then lets any
        // dialog it opened show.
        assertEquals(done + 1, ShadowLog.getLogsForTag("update").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing NiftyDialogBuilder3 counts; any other latest dialog reads as none.
        return dialog instanceof NiftyDialogBuilder3 && dialog.isShowing();
    }

    private static int counter() {
        return MainTest.prefs("com.milenor.tabata.pro").getInt("zaehler_ver_save", 0);
    }

    private static void startAgain() {
        // Running the Application's onCreate again schedules a new check as a fresh start would,
        // with the preferences kept.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void unreachableStoreShowsNothing() throws IOException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VersionClass);
        String serving = System.getProperty("store.port");
        // store.port points at a closed port for this case only and is restored in finally, so the
        // other cases still reach the server.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("store.port", "" + closed.getLocalPort());
        }
        try {
            MainTest.launch();
            check();
        } finally {
            System.setProperty("store.port", serving);
        }
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("update").get(0);
        assertEquals(Log.DEBUG, log.type);
        // A failed fetch is logged at debug level with no version after the label, and no dialog
        // opens.
        assertTrue(log.msg.endsWith("onlineversion "));
        assertFalse(dialogShown());
    }

    @Test
    public void newerVersionAsksOnTheResumedActivityAndOkOpensTheStore() {
        version = "1.1";
        Main main = MainTest.launch().get();
        check();
        assertTrue(dialogShown());
        // button2 is OK. It starts a view intent for the app's market page and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.milenor.tabata.pro", store.getDataString());
        assertFalse(dialogShown());
    }

    @Test
    public void laterSkipsTwoChecksAndTheThirdAsksAgain() {
        version = "2.0.1";
        MainTest.launch();
        check();
        // button1 is later and stores 2 in the counter. Each of the next two starts lowers it by
        // one without asking, and at 0 the third start asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(2, counter());
        for (int skipped = 1; skipped >= 0; skipped--) {
            startAgain();
            check();
            assertFalse(dialogShown());
            assertEquals(skipped, counter());
        }
        startAgain();
        check();
        assertTrue(dialogShown());
    }

    @Test
    public void equalOrOlderVersionShowsNothing() {
        // Neither 1.0 nor 0.9 opens a dialog, and the counter stays at 0.
        version = "1.0";
        MainTest.launch();
        check();
        assertFalse(dialogShown());
        version = "0.9";
        startAgain();
        check();
        assertFalse(dialogShown());
        assertEquals(0, counter());
    }
}
