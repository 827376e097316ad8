package com.tellevo.meet.people.dating;

import backend.BackendServer;

import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import org.greenrobot.eventbus.EventBus;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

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
        // Retrofit delivers replies on the main thread, as the app's screens expect, only on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return DeviceLifecycle.class;
    }

    /**
     * Makes each test's device as a phone is: the shared storage stays where it was (the app's folders
     * in Constant are fixed once), the app's EventBus is new as in a new process (one whose post was
     * lost with a previous test's main looper would deliver nothing more), and the content providers a
     * device starts with the app are started (Robolectric leaves providers to their first use; ML Kit's
     * keeps its context for the whole run).
     */
    public static class DeviceLifecycle extends DefaultTestLifecycle {
        private static File storage;

        @Override
        public void beforeTest(java.lang.reflect.Method method) {
            super.beforeTest(method);
            try {
                if (storage == null) {
                    storage = Files.createTempDirectory("storage").toFile();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            try {
                Field events = EventBus.class.getDeclaredField("defaultInstance");
                events.setAccessible(true);
                events.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            Robolectric.setupContentProvider(FacebookInitProvider.class);
            try {
                MlKitContext.getInstance();
            } catch (IllegalStateException notYet) {
                Robolectric.setupContentProvider(MlKitInitProvider.class, "com.tellevo.meet.people.dating.mlkitinitprovider");
            }
        }

        /**
         * The app's process ends: its socket closes, and what it left on the main looper runs (an
         * EventBus post left there would block later ones).
         */
        @Override
        public void afterTest(java.lang.reflect.Method method) {
            if (Socketio_Class.socket != null) {
                Socketio_Class.socket.off();
                Socketio_Class.socket.disconnect();
                Socketio_Class.socket = null;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            super.afterTest(method);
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
