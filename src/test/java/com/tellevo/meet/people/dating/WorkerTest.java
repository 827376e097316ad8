/*
 * Runs MyWorker once through WorkManager and requires that it finishes with state SUCCEEDED.
 * WorkManager is set up on the Robolectric application with single-thread executors before
 * getInstance is used. The test then polls the work's state until it succeeds or the wait times
 * out.
 */
package com.tellevo.meet.people.dating;

import static com.tellevo.meet.people.dating.TestSupport.waitFor;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.tellevo.meet.people.dating.Utils.MyWorker;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's worker, run by WorkManager. */
@RunWith(AppTestRunner.class)
public class WorkerTest {

    @Test
    public void workerSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(MyWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        waitFor("the worker", () -> state(WorkManager.getInstance(app).getWorkInfoById(request.getId())) == WorkInfo.State.SUCCEEDED);
    }

    /**
     * Blocks on the future for the current WorkInfo. Any failure, such as an interrupt or an
     * execution error, becomes an AssertionError, so the test fails instead of waiting out the
     * timeout.
     */
    private static WorkInfo.State state(ListenableFuture<WorkInfo> info) {
        try {
            return info.get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
