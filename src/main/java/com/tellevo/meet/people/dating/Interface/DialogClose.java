/*
 * Callback with two no-argument events: dialog closed and purchase succeeded.
 */
package com.tellevo.meet.people.dating.Interface;

public interface DialogClose {
    void onDialogClose();

    void onPurchaseSuccess();
}
