/*
 * Shares one API server across every test class. The first runner built starts the server and
 * publishes its URL as a system property. Tests can restart or stop the server through the static
 * methods, which synchronize on the class. Robolectric's sandbox loader leaves both the server
 * package and this runner class alone, so the static fields below exist only once rather than once
 * per sandbox.
 */
package tech.melrolin.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;

import apiserver.ApiServer;

/**
 * Runs the app under Robolectric against the stand-in API server, which lives outside the
 * sandbox so every test sees the same one. api.endpoint points the app at it before the app
 * starts.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static ApiServer server;
    private static int port;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The property is set only on the first construction, because the server field stays
        // non-null after that.
        if (server == null) {
            restartServer();
            System.setProperty("api.endpoint", server.apiUrl());
        }
    }

    /** A fresh server on the same port: no uploads, results or complaints. */
    public static synchronized ApiServer restartServer() {
        stopServer();
        try {
            server = ApiServer.start(port, new File("stubs/seed"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        port = Integer.parseInt(server.apiUrl().replaceAll(".*:(\\d+)/api", "$1"));
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    public static synchronized ApiServer server() {
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("apiserver")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
