package com.talrivan.metalove.widget.model

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * diskIO runs tasks one by one in submission order. networkIO runs as many at once as there are
 * processors.
 */
object AppExecutors  {
    /**
     *  Runs runnables one at a time on a single background thread.
     */
    val diskIO: Executor = Executors.newSingleThreadExecutor()

    /**
     *  Runnables that might take long, and could potentially block the later operations.
     */
    val networkIO: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

    /**
     * Handler bound to the main thread
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posts runnables to the main thread
     */
    val mainThread: Executor = object : Executor {
        override fun execute(command: Runnable) {
            // Always queued to the main looper, never run inline, even from the main thread.
            mainHandler.post(command)
        }
    }
}
