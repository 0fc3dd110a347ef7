package com.talsano.surveys.helpers

/**
 * Remembers the last value and replays it to each observer added later. A null last value counts
 * as nothing published yet.
 */
class BehaviourObservable<T> : Observable<T>() {

    @Volatile
    var lastValue: T? = null
        private set

    override fun addObserver(observer: Observer<in T>) {
        super.addObserver(observer)
        lastValue?.let { observer.update(it) }
    }

    override fun notifyObservers(value: T) {
        lastValue = value
        super.notifyObservers(value)
    }
}
