/*
 * Stand-in for FirebaseAuth (firebase-auth), Google's sign-in service, which no registry here
 * serves; written from the app's one call (Setting_Activity: getInstance().signOut() on logout
 * and account deletion). The app never signs in through it, so signing out here forgets the
 * signed-in user id this process holds, which is none.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private String currentUid;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
        currentUid = null;
    }
}
