/*
 * Absence is a null value field, so an Optional never holds null, and every empty instance is the
 * one shared EMPTY.
 */
package xin.banana.base;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast holds because EMPTY carries no value of any type.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public <R> Optional<R> map(Function<? super T, ? extends R> mapper) {
        // A mapper that returns null yields empty, e.g. mapping "a" with s -> null gives empty(),
        // not an Optional holding null.
        return value == null ? empty() : ofNullable(mapper.apply(value));
    }

    public Optional<T> filter(Predicate<? super T> predicate) {
        // An empty Optional returns itself without calling the predicate; a present one is kept
        // only if the test passes.
        return value == null || predicate.test(value) ? this : empty();
    }

    /**
     * The supplier is called only when no value is present.
     */
    public T orElseGet(Supplier<? extends T> other) {
        return value != null ? value : other.get();
    }
}
