package xin.banana.base;

/** Takes a value. */
public interface Consumer<T> {
    void accept(T t);
}
