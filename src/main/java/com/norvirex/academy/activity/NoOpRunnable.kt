/*
 * A shared Runnable whose run does nothing, posted through a Handler.
 */
package com.norvirex.academy.activity

internal class NoOpRunnable : Runnable {
    override fun run() {
        // no-operation
    }

    companion object {
        val instance = NoOpRunnable()
    }
}
