/*
 * Runs one-shot delayed callbacks into native code on a main-dispatcher coroutine, keyed by ids
 * returned from start. stop(id) removes the entry and cancels it. The lock and the validity flag
 * make sure that once stop returns, the native callback cannot start.
 */
package com.welvavex.buildings.sketchup.common

import android.util.Log

import androidx.collection.LongSparseArray

import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NativeTimerCB(nativeTimerCB: Long, delayMillis: Long) {
    private val lock = ReentrantLock()
    /**
     * Guarded by lock and cleared by stop, so a coroutine that is already past delay still skips
     * the native call.
     */
    private var nativeTimerValid = true

    /**
     * Launched at construction, so creating an instance schedules the timer. A RuntimeException
     * thrown inside is logged.
     */
    private val job: Job = MainScope().launch {
        try {
            delay(delayMillis)

            lock.withLock {
                if (nativeTimerValid)
                    onTimerCB(nativeTimerCB)
            }
        }
        catch (e: RuntimeException) {
            Log.e("NativeTimerCB", e.toString())
        }
    }

    private external fun onTimerCB(nativeTimerCB: Long)

    private fun stop() {
        job.cancel()

        lock.withLock {
            nativeTimerValid = false
        }
    }

    companion object {
        /**
         * Starts at 1 and increments atomically, so each start returns a distinct id.
         */
        private var timerId = AtomicLong(1L)
        private val scheduledTimers = LongSparseArray<NativeTimerCB>()

        @JvmStatic
        fun start(nativeTimerCB: Long, delayMillis: Long): Long {
            val id = timerId.getAndIncrement()

            synchronized(scheduledTimers) { scheduledTimers.put(id, NativeTimerCB(nativeTimerCB, delayMillis)) }
            return id
        }

        @JvmStatic
        fun stop(timerId: Long) {
            // An unknown or already stopped id yields null, and the call then does nothing.
            val timer = synchronized(scheduledTimers) {
                scheduledTimers[timerId]?.also { scheduledTimers.remove(timerId) }
            }
            timer?.stop()
        }
    }
}
