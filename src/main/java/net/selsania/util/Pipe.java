package net.selsania.util;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;

/**
 * Functional interface class to encapsulate two opposite functions.
 *
 * @param <S> Source class
 * @param <T> Target class
 *
 * @param forward Functional pipe between the {@code S} and {@code T} types
 * @param reverse Functional pipe between the {@code T} and {@code S} types
 */
public record Pipe<S, T>(
        Function<? super S, ? extends T> forward,
        Function<? super T, ? extends S> reverse
) implements Serializable {

    /**
     * Creates a functional pipe that will flow back from the target {@code T} to the source {@code S}
     *
     * @param forward Functional pipe between the {@code S} and {@code T} types
     * @param reverse Functional pipe between the {@code T} and {@code S} types
     */
    public Pipe {
        // The compact constructor rejects null functions up front, so to and from never hit a
        // missing function.
        Objects.requireNonNull(forward);
        Objects.requireNonNull(reverse);
    }

    /**
     * Applies the reverse function in this pipe
     *
     * @return Result of running the input through the reverse pipe
     *
     * @param source Input object of the reverse pipe
     */
    public S from(T source) throws IllegalArgumentException {
        // Applies reverse, from T back to S. Nothing checks that it undoes forward.
        return this.reverse.apply(source);
    }

    /**
     * Applies the forward function in this pipe
     *
     * @return Result of running the input through the forward pipe
     *
     * @param source Input object of the forward pipe
     */
    public T to(S source) throws IllegalArgumentException {
        // Applies forward, from S to T. The declared IllegalArgumentException is unchecked, and
        // only the function itself would throw it.
        return this.forward.apply(source);
    }
}
