/*
 * Stand-in for Google's FirebaseInstanceId (firebase-iid), written from the app's one call
 * (Socketio_Class.getToken). The real class needs Google's instance-ID service, which is not
 * on this host (its task fails with MISSING_INSTANCEID_SERVICE), and firebase-messaging 22 no
 * longer brings it. Here the device makes its own token once per process and hands it back in
 * an already completed Task, so the app's SIU goes out with it.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
