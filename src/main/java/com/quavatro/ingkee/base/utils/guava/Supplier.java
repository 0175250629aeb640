package com.quavatro.ingkee.base.utils.guava;

/** Gives a value each time it is asked. */
public interface Supplier<T> {
    T get();
}
