/*
 * Runs one-shot and repeating tasks on a shared pool of three threads and keeps each scheduled
 * future under a new id, which callers use to cancel it. The map and the id counter are guarded by
 * the object's own lock, which task bodies also take when they remove themselves. Exceptions
 * thrown by tasks are logged, not rethrown.
 */
package com.sollenia.base.manager

import android.util.Log
import android.util.LongSparseArray
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object TimerManager {

    private val TAG = TimerManager::class.java.simpleName

    /**
     * The getter pre-increments on each read, so ids start at 1 and every read gives a new one.
     */
    private var mId = 0L
        get() = ++field

    private val mScheduledExecutorService: ScheduledExecutorService = Executors.newScheduledThreadPool(3)

    private val mFutureList = LongSparseArray<ScheduledFuture<*>>()

    fun shutdown() {
        mFutureList.clear()
        mScheduledExecutorService.shutdown()
    }

    @Synchronized
    fun cancel(id: Long) {
        try {
            val future = mFutureList[id] ?: return
            mFutureList.remove(id)
            future.cancel(true)
        } catch (e: Exception) {

        }
    }

    fun timeout(runnable: Runnable, time: Long): Long
        = timeout({ runnable.run() }, time)

    @Synchronized
    fun timeout(runnable: () -> Unit, time: Long): Long {
        val id = mId
        mFutureList.put(id, mScheduledExecutorService.schedule(Runnable {
            // This takes the same lock that timeout holds, so with a zero delay the self-removal
            // waits until put has stored the future.
            synchronized(TimerManager) { mFutureList.remove(id) }
            try {
                runnable.invoke()
            } catch (e: Exception) {
                Log.w(TAG, "timeout id: $id error: ${e.message}")
            }
        }, time, TimeUnit.MILLISECONDS))
        return id
    }

    fun loop(task: LoopTask, period: Long): Long
        = loop(task, period, -1)

    fun loop(task: LoopTask, period: Long, times: Int): Long {
        return loop({ id, isLastTime -> task.run(id, isLastTime) }, period, times)
    }

    @Synchronized
    fun loop(task: (Long, Boolean) -> Unit, period: Long, times: Int = -1, fixRate: Boolean = true): Long {
        val id = mId
        var vTimes = 0
        val runnable = Runnable {
            if (times >= 0) {
                // With times = 3 the task runs with isLastTime false, false, true, and the fourth
                // firing cancels without running it. With times = 0 the first firing cancels, and
                // a negative times repeats until cancelled.
                if (++vTimes > times) {
                    cancel(id)
                    return@Runnable
                }
            }
            try {
                task.invoke(id, vTimes == times)
            } catch (e: Exception) {
                Log.w(TAG, "loop id: $id times: $vTimes error: ${e.message}")
            }
        }
        // Fixed rate keeps start times one period apart, while fixed delay waits one period after
        // each run ends; both start at once.
        if (fixRate) {
            // 使用 scheduleAtFixedRate
            mFutureList.put(id, mScheduledExecutorService.scheduleAtFixedRate(
                    runnable, 0, period, TimeUnit.MILLISECONDS))
        } else {
            // 使用 scheduleWithFixedDelay
            mFutureList.put(id, mScheduledExecutorService.scheduleWithFixedDelay(
                    runnable, 0, period, TimeUnit.MILLISECONDS))
        }
        return id
    }

    interface LoopTask {
        fun run(id: Long, isLastTime: Boolean)
    }
}
