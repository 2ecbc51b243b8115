package net.selsania.util;

import java.io.Serializable;
import java.util.function.Function;

/**
 * Value class that represents the result of a computation that either succeeded with a value or failed with an
 * exception.
 *
 * @param <T> Type of the value of a successful computation
 */
public sealed interface Try<T> extends Serializable
        permits Try.Success, Try.Failure {

    /**
     * A function that may throw a checked exception.
     *
     * @param <T> Type of the argument
     *
     * @param <R> Type of the result
     */
    @FunctionalInterface
    interface FailableFunction<T, R> {
        R apply(T t) throws Exception;
    }

    /**
     * A supplier that may throw a checked exception.
     *
     * @param <T> Type of the supplied value
     */
    @FunctionalInterface
    interface FailableSupplier<T> {
        T get() throws Exception;
    }

    /**
     * Returns true if this object holds the exception of a failed computation.
     *
     * @return true if the computation failed, false if it succeeded
     */
    boolean isFailure();

    /**
     * Applies a mapping to the value of a successful computation. If the mapping throws, the result is a failure
     * holding the thrown exception. A failure is returned with its exception unchanged.
     *
     * @return A success holding the mapped value, or a failure
     *
     * @param mapping Mapping from the value to the new value
     *
     * @param <U> Value type of the new instance
     */
    <U> Try<U> map(FailableFunction<? super T, ? extends U> mapping);

    /**
     * Applies a mapping to the exception of a failed computation. A success is returned unchanged.
     *
     * @return A failure holding the mapped exception, or this success
     *
     * @param mapping Mapping from the exception to the new exception
     */
    Try<T> mapFailure(Function<? super Exception, ? extends Exception> mapping);

    /**
     * Returns the value of a successful computation, or throws the exception mapped from the failure.
     *
     * @return The value of a successful computation
     *
     * @throws X The result of the exception mapping if the computation failed
     *
     * @param exceptionMapping Function mapping the exception of a failure to the exception to throw
     *
     * @param <X> Exception type
     */
    <X extends Throwable> T orElseThrow(Function<? super Exception, ? extends X> exceptionMapping) throws X;

    /**
     * Creates a successful instance holding the given value.
     *
     * @return Instance holding the given value
     *
     * @param value The value
     *
     * @param <T> Type of the value
     */
    static <T> Try<T> of(T value) {
        return success(value);
    }

    /**
     * Runs the given supplier and holds its value, or the exception it throws.
     *
     * @return A success holding the supplied value, or a failure holding the thrown exception
     *
     * @param supplier The computation to run
     *
     * @param <T> Type of the value
     */
    static <T> Try<T> ofFailable(FailableSupplier<? extends T> supplier) {
        try {
            return success(supplier.get());
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Creates a successful instance holding the given value.
     *
     * @return Instance holding the given value
     *
     * @param value The value
     *
     * @param <T> Type of the value
     */
    static <T> Try<T> success(T value) {
        return new Success<>(value);
    }

    /**
     * Creates a failed instance holding the given exception.
     *
     * @return Instance holding the given exception
     *
     * @param cause The exception
     *
     * @param <T> Type of the value, for the created object's type signature
     */
    static <T> Try<T> failure(Exception cause) {
        return new Failure<>(cause);
    }

    /**
     * A successful computation.
     *
     * @param value The computed value
     *
     * @param <T> Value type
     */
    public record Success<T>(T value) implements Try<T> {

        @Override
        public boolean isFailure() {
            return false;
        }

        @Override
        public <U> Try<U> map(FailableFunction<? super T, ? extends U> mapping) {
            return ofFailable(() -> mapping.apply(this.value));
        }

        @Override
        public Try<T> mapFailure(Function<? super Exception, ? extends Exception> mapping) {
            return this;
        }

        @Override
        public <X extends Throwable> T orElseThrow(Function<? super Exception, ? extends X> exceptionMapping) {
            return this.value;
        }
    }

    /**
     * A failed computation.
     *
     * @param cause The exception that ended the computation
     *
     * @param <T> Value type (for type signature, no value is present)
     */
    public record Failure<T>(Exception cause) implements Try<T> {

        @Override
        public boolean isFailure() {
            return true;
        }

        @Override
        public <U> Try<U> map(FailableFunction<? super T, ? extends U> mapping) {
            return new Failure<>(this.cause);
        }

        @Override
        public Try<T> mapFailure(Function<? super Exception, ? extends Exception> mapping) {
            return new Failure<>(mapping.apply(this.cause));
        }

        @Override
        public <X extends Throwable> T orElseThrow(Function<? super Exception, ? extends X> exceptionMapping) throws X {
            throw exceptionMapping.apply(this.cause);
        }
    }
}
