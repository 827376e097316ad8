/*
 * Logs a debug message, tagged with its class name, when constructed and on each doSomething call.
 */
package com.tellevo.meet.people.dating.Utils;

import android.util.Log;

public class MyClass {

    public MyClass() {
        Log.d(MyClass.class.getName(), "MyClass: constructor called.");
    }

    public void doSomething() {
        Log.d(MyClass.class.getName(), "MyClass: doSomething() called.");
    }
}
