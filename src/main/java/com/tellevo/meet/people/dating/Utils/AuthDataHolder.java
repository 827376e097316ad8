package com.tellevo.meet.people.dating.Utils;

/**
 * Hands the pending Instagram sign-in from BaseFragment to InstagramAuthActivity.
 */
public class AuthDataHolder {

    private static final AuthDataHolder instance = new AuthDataHolder();

    public AuthData instagramAuthData;

    public static AuthDataHolder getInstance() {
        return instance;
    }
}
