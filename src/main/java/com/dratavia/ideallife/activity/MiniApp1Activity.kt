/*
 * A MiniAppActivity subclass whose companion is a Cache tied to its own class, with the cache hook
 * forwarding to use.
 */
package com.dratavia.ideallife.activity

import com.google.gson.JsonObject

class MiniApp1Activity : MiniAppActivity() {
    companion object : Cache(MiniApp1Activity::class.java)

    override fun cache(activity: MiniAppActivity, params: JsonObject) {
        use(activity, params)
    }
}
