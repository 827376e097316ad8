/*
 * Single no-argument callback that asks the implementer to switch fragments.
 */
package com.tellevo.meet.people.dating.Interface;

public interface SwitchFragment {
     void switchFragment();
}
