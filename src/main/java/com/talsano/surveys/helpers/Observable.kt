package com.talsano.surveys.helpers

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Thread-safe: observers may be added, removed and notified from any thread. Each observer is
 * called on the notifying thread, in the order it was added.
 */
open class Observable<T> {

    fun interface Observer<T> {
        fun update(value: T)
    }

    private val observers = CopyOnWriteArrayList<Observer<in T>>()

    open fun addObserver(observer: Observer<in T>) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer<in T>) {
        observers.remove(observer)
    }

    open fun notifyObservers(value: T) {
        observers.forEach { it.update(value) }
    }
}
