package com.lorrarex.common.utils

/**
 * Runs the queued dialog blocks one at a time; a block calls next/proceed when it is done, or
 * abort to drop the rest.
 */
object DialogSortManager {
    private val queue = ArrayDeque<DialogSortManager.() -> Unit>()

    fun request(block: DialogSortManager.() -> Unit): DialogSortManager {
        queue.clear()
        block()
        return this
    }

    fun dialog(block: DialogSortManager.() -> Unit) {
        queue.addLast(block)
    }

    fun run() = next()

    fun next() {
        queue.removeFirstOrNull()?.invoke(this)
    }

    fun proceed(manager: DialogSortManager) = manager.next()

    fun abort(manager: DialogSortManager) = manager.queue.clear()
}
