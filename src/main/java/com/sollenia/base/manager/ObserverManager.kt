/*
 * Broadcasts a value to listener functions that are held only through weak references, so a
 * listener stays registered only while something else keeps it strongly reachable. add and remove
 * match by the function itself rather than by its reference wrapper. notify also prunes wrappers
 * whose function has been collected.
 */
package com.sollenia.base.manager

import com.sollenia.base.util.LogUtil
import java.lang.ref.WeakReference

class ObserverManager<T> {

    companion object {
        val TAG: String = ObserverManager::class.java.simpleName
    }

    private val mList = HashSet<WeakReference<(T) -> Unit>>()

    val isEmpty
        get() = mList.isEmpty()

    val isNotEmpty
        get() = mList.isNotEmpty()

    fun add(observer: (T) -> Unit) {
        if (find(observer) == null) {
            mList.add(WeakReference(observer))
        }
    }

    fun remove(observer: (T) -> Unit) {
        find(observer)?.let {
            mList.remove(it)
        }
    }

    fun notify(param: T) {
        val delList = mutableListOf<WeakReference<(T) -> Unit>>()

        mList.forEach {
            it.get()?.let { func ->
                try {
                    func.invoke(param)
                } catch (e: Exception) {
                    LogUtil.w(TAG, e.toString())
                }
            } ?: run {
                // Cleared references are gathered here and removed after the loop, because
                // removing from the set while iterating over it would fail.
                delList.add(it)
            }
        }
        delList.forEach {
            mList.remove(it)
        }
    }

    private fun find(observer: (T) -> Unit): WeakReference<(T) -> Unit>? {
        return mList.find {
            observer == it.get()
        }
    }
}
