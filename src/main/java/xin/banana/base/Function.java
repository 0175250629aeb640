package xin.banana.base;

/** Turns a value into another. */
public interface Function<T, R> {
    R apply(T t);
}
