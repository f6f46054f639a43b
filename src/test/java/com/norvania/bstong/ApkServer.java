/*
 * Serves the fixed BODY bytes over HTTP on a free loopback port and records the Range header of
 * every request for a served path, so tests can check resumes. Each response sends up to the
 * halfway point, then waits on the current gate. Calling hold before a request and release
 * afterwards decides where a download pauses.
 */
package com.norvania.bstong;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 for the download tests: BODY at /app.apk, answering a Range request
 * with 206 and the rest, and chunked with no length at /chunked.apk; 404 elsewhere. While held, it
 * pauses halfway through the body.
 */
public class ApkServer implements AutoCloseable {

    /**
     * Each byte holds the low eight bits of its index, so content shifted by any amount not a
     * multiple of 256 fails a byte comparison.
     */
    public static final byte[] BODY = new byte[64 * 1024];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) i;
        }
    }

    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer mServer;
    /**
     * A zero-count latch lets await return at once, so nothing pauses until hold swaps in a new
     * one.
     */
    private volatile CountDownLatch mGate = new CountDownLatch(0);

    public ApkServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            boolean chunked = exchange.getRequestURI().getPath().equals("/chunked.apk");
            if (!chunked && !exchange.getRequestURI().getPath().equals("/app.apk")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Every non-digit is dropped, so "bytes=1000-" gives 1000 and a 206 response carrying
            // the remaining 64536 bytes.
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : BODY.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                // With start 1000, the first write covers bytes 1000 to 32767; a start past the
                // middle writes nothing before the wait.
                int half = Math.max(start, BODY.length / 2);
                out.write(BODY, start, half - start);
                out.flush();
                // A held response still finishes after 10 seconds even without release.
                mGate.await(10, TimeUnit.SECONDS);
                out.write(BODY, half, BODY.length - half);
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void hold() {
        mGate = new CountDownLatch(1);
    }

    public void release() {
        mGate.countDown();
    }

    @Override
    public void close() {
        release();
        mServer.stop(0);
    }
}
