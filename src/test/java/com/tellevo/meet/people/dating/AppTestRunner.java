package com.tellevo.meet.people.dating;

import backend.BackendServer;

import com.facebook.internal.FacebookInitProvider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the app's tests. Unless the app's two server settings are given, it starts the
 * backend stand-in once per test run, on a free port of 127.0.0.1 and outside Robolectric's sandbox,
 * and points the settings at it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        if (System.getProperty("dating.api.url") == null) {
            int port = BackendServer.start(0).port();
            System.setProperty("dating.api.url", "http://127.0.0.1:" + port + "/dating_app/v1/");
            System.setProperty("dating.chat.url", "http://127.0.0.1:" + port);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return ProviderStart.class;
    }

    /** Starts the content provider that a device starts with the app and Robolectric leaves to first use. */
    public static class ProviderStart extends DefaultTestLifecycle {
        @Override
        public void beforeTest(java.lang.reflect.Method method) {
            super.beforeTest(method);
            Robolectric.setupContentProvider(FacebookInitProvider.class);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
