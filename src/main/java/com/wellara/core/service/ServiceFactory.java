/*
 * Lazily creates one service for IKFramework's registry.
 */
package com.wellara.core.service;

import com.quavatro.ingkee.base.utils.guava.Supplier;

/** Makes a service on first use and keeps it. */
public final class ServiceFactory<T> {

    private final Supplier<? extends T> creator;
    private volatile T service;

    private ServiceFactory(Supplier<? extends T> creator) {
        this.creator = creator;
    }

    public static <T> ServiceFactory<T> build(Supplier<? extends T> creator) {
        return new ServiceFactory<>(creator);
    }

    public T get() {
        // Double-checked under the lock, so concurrent first calls run the supplier once. A null
        // result is not kept, so the supplier is asked again next time.
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    service = creator.get();
                }
            }
        }
        return service;
    }
}
