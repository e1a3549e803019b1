/*
 * Lifecycle contract for components that NavRouter.registerComponent creates by reflection and
 * starts through onCreate.
 */
package com.dratavia.platform.router;

import android.content.Context;

public interface IApplicationLike {

    void onCreate(Context context);

    void onStop(Context context);
}
