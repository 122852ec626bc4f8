package com.android.mifileexplorer.services;

/**
 * A thread-local that hands out a new id from the shared counter on every get().
 */
class IdGenerator extends ThreadLocal<Integer> {
    // Increment the thread counter and return the value as an integer
    public Integer nextId() {
        return OperationService.threadCounter.incrementAndGet();
    }

    /**
     * Nothing is kept per thread: every get() draws a fresh id from the shared counter.
     */
    @Override
    public Integer get() {
        return nextId();
    }
}
