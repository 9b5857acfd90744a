package com.ralmetor.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test rule: starts the server replacement on a free loopback port and points the app at it through
 * the archisnapper.server property; {@link #await} runs the main looper until the app's callbacks arrive.
 */
public class LocalServer extends ExternalResource {

    public StubServer server;
    private String previous;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        previous = System.setProperty(StubServer.HOST_PROPERTY, server.url());
        // The https side presents a self-signed certificate for 127.0.0.1, kept in this key store.
        System.setProperty("javax.net.ssl.trustStore", StubServer.DIR + StubServer.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.KEY_STORE_PASSWORD);
    }

    @Override
    protected void after() {
        if (previous == null) System.clearProperty(StubServer.HOST_PROPERTY);
        else System.setProperty(StubServer.HOST_PROPERTY, previous);
        server.stop();
    }

    public static void await(BooleanSupplier done) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
