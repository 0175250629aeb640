package xin.banana.base;

/** Tells whether a value holds. */
public interface Predicate<T> {
    boolean test(T t);
}
