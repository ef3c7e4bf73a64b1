/*
 * Bounded FIFO queue that forwards every Queue operation to a delegate, by default a
 * ConcurrentLinkedQueue, and adds eviction only in add: once the size has reached capacity, the
 * oldest head element is polled before the new one is appended.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

internal class LruList<T>(
    private val capacity: Int,
    private val delegate: Queue<T> = ConcurrentLinkedQueue()
) : Queue<T> {
    override val size: Int get() = delegate.size

    override fun add(element: T): Boolean {
        // Eviction triggers only when size exactly equals capacity, so with capacity 3 and [a, b,
        // c], add(d) polls a and leaves [b, c, d]; offer and addAll append without this check.
        when (size) {
            capacity -> poll()
        }
        return delegate.add(element)
    }

    override fun addAll(elements: Collection<T>): Boolean = delegate.addAll(elements)

    override fun clear() {
        delegate.clear()
    }

    override fun contains(element: T): Boolean = delegate.contains(element)

    override fun containsAll(elements: Collection<T>): Boolean = delegate.containsAll(elements)

    override fun element(): T = delegate.element()

    override fun isEmpty(): Boolean = delegate.isEmpty()

    override fun iterator(): MutableIterator<T> = delegate.iterator()

    override fun offer(element: T): Boolean = delegate.offer(element)

    override fun peek(): T? = delegate.peek()

    override fun poll(): T? = delegate.poll()

    override fun remove(): T = delegate.remove()

    override fun remove(element: T): Boolean = delegate.remove(element)

    override fun removeAll(elements: Collection<T>): Boolean = delegate.removeAll(elements)

    override fun retainAll(elements: Collection<T>): Boolean = delegate.retainAll(elements)
}
