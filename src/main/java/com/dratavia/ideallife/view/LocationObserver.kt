/*
 * Location callback tied to one BaseWebView; each call builds a JSON object holding that view's
 * group name.
 */
package com.dratavia.ideallife.view

import android.location.Location
import com.github.salomonbrys.kotson.jsonObject

class LocationObserver(
    val view: BaseWebView
): (Location) -> Unit {
    override fun invoke(location: Location) {
        val payload = jsonObject(
            "group" to view.mGroup.name
        )
    }
}
