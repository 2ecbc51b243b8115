package net.selsania.util;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * A lazy evaluation. The value is only computed once, when it is first accessed.
 *
 * @param <T> Lazy value type
 */
public final class Lazy<T> implements Supplier<T> {

    /**
     * The lazy reference used for this lazy evaluation, encapsulates the actual value and synchronizes the single-time
     * evaluation and synchronized reset of the lazy value.
     */
    public static final class Reference<T> implements Serializable {
        private static final long serialVersionUID = -4767573812140537441L;

        /**
         * Null means "not computed yet". Computed values therefore must never be null, which
         * computeAndSet enforces.
         */
        private final AtomicReference<@Nullable T> value;

        private Reference() {
            this.value = new AtomicReference<>();
        }

        /**
         * Gets the value of this lazy reference, possibly invoking the given supplier to compute it if it is unset.
         *
         * @param computation Operation to compute the value if it is not computed already.
         *
         * @return Either a previously computed value or the result of the {@code computation} supplier
         */
        public T getOrCompute(Supplier<T> computation) {
            // Fast path without the lock: once a value is set, it is read with no synchronization.
            final T result = this.value.get();
            return result == null
                    ? this.computeAndSet(computation)
                    : result;
        }

        /**
         * Resets the underlying value with the next {@link #getOrCompute(Supplier)} invocation. Note that this is an
         * expensive operation, requiring to synchronize the reference with all current invocations of however nature.
         */
        public void reset() {
            // The lock keeps a reset from interleaving with a computation in progress.
            // getOrCompute reads without the lock, so a call racing with reset may still return
            // the previous value.
            synchronized (this) {
                this.value.set(null);
            }
        }

        private T computeAndSet(Supplier<T> computation) {
            // The computation runs while the lock is held, so concurrent first calls run it only
            // once. A null result throws and leaves the value unset for the next call.
            synchronized (this) {
                // another thread may have computed the value while this one was waiting for the lock
                return this.value.updateAndGet((current) -> current != null
                        ? current
                        : Objects.requireNonNull(computation.get()));
            }
        }

        /**
         * Creates a new computation reference.
         * @param <T> Computation return value type
         */
        public static <T> Reference<T> create() {
            return new Reference<>();
        }

    }

    private final Supplier<T> computation;
    private final Reference<T> reference;

    private Lazy(Supplier<T> computation, Reference<T> reference) {
        // Each Lazy gets its own Reference from of(), so caches are never shared between
        // instances.
        this.reference = reference;
        this.computation = computation;
    }

    /**
     * Maps the result of this {@code Lazy}'s computation to a new {@code Lazy} operation.
     *
     * @return The mapping of this {@code Lazy} operation's result, encapsulated in another {@code Lazy} that
     *         produces the value returned by the mapping.
     *
     * @param mapping Mapping from this operation's result to the new operation's result
     *
     * @param <U> Return type of the new operation
     *
     * @implNote The new {@code Lazy} will call this operation's {@link #get()} method first
     */
    public <U> Lazy<U> flatMap(Function<? super T, ? extends Lazy<U>> mapping) {
        // The outer Lazy caches the inner Lazy's value, so mapping runs at most once. A null inner
        // Lazy or a null inner result throws on first get.
        return of(() -> mapping.apply(this.get()).get());
    }

    /**
     * Gets the result of this deferred operation, as per the semantics of the {@link Reference} backing this
     * {@link Lazy} implementation.
     *
     * @return Result of the underlying deferred operation
     *
     * @implNote Based on the {@link Lazy.Reference}
     */
    @Override
    public T get() {
        // Returns the cached value after the first successful call; the computation is not rerun.
        return this.reference.getOrCompute(this.computation);
    }

    /**
     * Maps the result of this lazy operation.
     *
     * @return Result mapping of this lazy operation
     *
     * @param mapping Mapping from this {@code Lazy} instance's result to some other type
     *
     * @param <U> Return value type of the mapping
     *
     * @implNote The new {@code Lazy} instance will invoke this instance's {@code get} method during its own execution
     */
    public <U> Lazy<U> map(Function<? super T, ? extends U> mapping) {
        // Calls this.get(), so the source value is computed and cached here as well. The mapping
        // must not return null.
        return of(() -> mapping.apply(this.get()));
    }

    @Override
    public String toString() {
        // Prints the supplier itself and never forces evaluation.
        return "Lazy computation " + computation;
    }

    /**
     * Creates new lazy operation based on a supplier for the operation's result.
     *
     * @return New {@code Lazy} operation base on the given computation/value supplier.
     *
     * @param computation Throw-lazy computation to create the underlying operation's result
     *
     * @param <T> Result value type of the operation
     */
    public static <T> Lazy<T> of(Supplier<T> computation) {
        // A null computation is rejected here, not on the first get.
        return new Lazy<>(Objects.requireNonNull(computation), Reference.create());
    }

}
