/*
 * A JUnit rule that gives each test its own backend. Before each test it starts BackendStandIn on
 * a fresh temporary folder and sets lorrera.base.url; answer writes api.json files there, which
 * the backend serves. After the test it cancels and stops both Volley queues before stopping the
 * backend. await is the shared wait, running main-looper tasks until a condition holds, and last
 * builds on it to find a recorded request.
 */
package com.lorrera.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lorrera.recruit.app.ClientHolder;
import com.lorrera.stub.backend.BackendStandIn;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in on a free loopback port for a test, with a data folder the test
 * fills, and points the app's base-URL setting at it.
 */
public class Backend extends ExternalResource {
    private File dir;
    private BackendStandIn standIn;

    @Override
    protected void before() throws IOException {
        dir = Files.createTempDirectory("backend").toFile();
        standIn = BackendStandIn.start(dir);
        System.setProperty("lorrera.base.url", standIn.getBaseUrl());
    }

    @Override
    protected void after() {
        // The test's screens stay open, so replies still on their way would reach the next test
        // (even its setup): cancelled requests are never delivered, and stopped queues send no more.
        for (RequestQueue queue : new RequestQueue[]{ClientHolder.getSecureClient(), ClientHolder.getPlainClient()}) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        standIn.stop();
    }

    /** The answer to API {@code api}: single quotes in {@code json} are written as double quotes. */
    public Backend answer(String api, String json) {
        try {
            // Each call overwrites the file, so later requests get the new answer. Every single
            // quote becomes a double quote, including apostrophes inside values.
            Files.write(new File(dir, api + ".json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    public List<BackendStandIn.Call> calls() {
        return standIn.getCalls();
    }

    /** The last request made to {@code api}, waiting for it on the main looper. */
    public BackendStandIn.Call last(String api) {
        // A one-element array, because the lambda cannot assign a local variable.
        BackendStandIn.Call[] found = new BackendStandIn.Call[1];
        await(() -> {
            for (BackendStandIn.Call call : calls()) {
                if (api.equals(call.api)) {
                    found[0] = call;
                }
            }
            // The wait ends as soon as any call to api is recorded, so an earlier request
            // satisfies it at once. Callers that want a new request first wait for that request's
            // effect.
            return found[0] != null;
        });
        return found[0];
    }

    public void stop() {
        standIn.stop();
    }

    /** Runs the main looper until {@code condition} holds (network replies arrive on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met on the last pass
            // still succeeds; the 10 s limit is wall time.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
