package com.tellevo.meet.people.dating.Utils;

import com.tellevo.meet.people.dating.Interface.AuthCallback;

import java.util.List;

/**
 * What an Instagram sign-in asks for (the scopes) and whom it answers (the callback).
 */
public class AuthData {

    public final List<String> scope;
    public final AuthCallback callback;

    public AuthData(List<String> scope, AuthCallback callback) {
        this.scope = scope;
        this.callback = callback;
    }
}
