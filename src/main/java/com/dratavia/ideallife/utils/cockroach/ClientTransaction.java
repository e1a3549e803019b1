/*
 * Carries no state; its getActivityToken method always returns null.
 */
package com.dratavia.ideallife.utils.cockroach;

import android.os.IBinder;

public class ClientTransaction {
    public ClientTransaction() {
    }

    public IBinder getActivityToken() {
        return null;
    }
}
