/*
 * Stand-in for firebase-iid's InstanceIdResult (see FirebaseInstanceId here): the result of
 * getInstanceId(), of which the app reads only the token.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
