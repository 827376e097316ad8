/*
 * Single-method callback that hands a token string to its implementer.
 */
package com.tellevo.meet.people.dating.Interface;

public interface AuthCallback {
    void onSuccess(String token);
}
