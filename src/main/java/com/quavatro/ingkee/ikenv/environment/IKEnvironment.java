/*
 * Wraps an environment name as a value. Equality and hash go by the name alone, so an instance
 * rebuilt from a saved or typed name matches the manager's keys, and toString gives the name for
 * logs.
 */
package com.quavatro.ingkee.ikenv.environment;

/** A running environment, named as in the app's environment settings (assets/ikenv.json). */
public final class IKEnvironment {
    private final String name;

    public IKEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IKEnvironment && name.equals(((IKEnvironment) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
