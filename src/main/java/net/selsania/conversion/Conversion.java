/*
 * Wraps a conversion from S to T that reports bad input with IllegalArgumentException. Each
 * default method returns a new lambda that calls this convert only when it is used, so chained
 * conversions keep no state of their own. The helpers lift a conversion over null or Optional
 * input, substitute fallbacks for null results or failures, and pair a conversion with its reverse
 * as a ConversionPipe.
 */
package net.selsania.conversion;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface Conversion<S, T> {
	default <V> Conversion<S, V> andThen(Conversion<? super T, ? extends V> after) {
        Objects.requireNonNull(after);
        return (S t) -> after.convert(convert(t));
    }
    default <V> Conversion<V, T> compose(Conversion<? super V, ? extends S> before) {
        Objects.requireNonNull(before);
        return (V v) -> convert(before.convert(v));
    }
    T convert(S source) throws IllegalArgumentException;
    /**
     * A null source gives null without calling convert, and a null result from convert also ends
     * as null because Optional.map turns it into an empty Optional.
     */
    default Conversion<@Nullable S, @Nullable T> forNullable() {
    	return (source) -> Optional.ofNullable(source).map(this::convert).orElse(null);
    }
    /**
     * A source that fails the filter also gives null, so callers cannot tell it apart from a null
     * source.
     */
    default Conversion<@Nullable S, @Nullable T> forNullableFilter(Predicate<? super S> filter) {
    	return (source) -> Optional.ofNullable(source).filter(filter).map(this::convert).orElse(null);
    }
    /**
     * The Optional itself must not be null, or calling map on it throws NullPointerException; a
     * null result from convert becomes Optional.empty().
     */
    default Conversion<Optional<S>, Optional<T>> forOptional() {
    	return (source) -> source.map(this::convert);
    }
    default Conversion<Optional<S>, Optional<T>> forOptionalFilter(Predicate<? super S> filter) {
    	return (source) -> source.filter(filter).map(this::convert);
    }
    /**
     * Only IllegalArgumentException is caught; other exceptions still propagate, and every failure
     * returns the same ifFailedTarget value.
     */
    default Conversion<S, T> mapFailureTo(T ifFailedTarget) {
    	return (source) -> {
    		try {
				return this.convert(source);
			} catch (IllegalArgumentException e) {
				return ifFailedTarget;
			}
    	};
    }
    default Conversion<S, T> mapNullTo(@NonNull T ifNullTarget) {
    	return (source) -> Optional.ofNullable(this.convert(source)).orElse(ifNullTarget);
    }
    default <U> Conversion<U, T> mapSource(Conversion<U, S> sourceConverter) {
    	return (U source) -> this.convert(sourceConverter.convert(source));
    }
    default <U> Conversion<S, U> mapTarget(Conversion<T, U> targetConverter) {
    	return (S source) -> targetConverter.convert(this.convert(source));
    }
    default Conversion<S, T> onFailureGet(Supplier<? extends T> ifFailedSupplier) {
    	return (source) -> {
    		try {
				return this.convert(source);
			} catch (IllegalArgumentException e) {
				return ifFailedSupplier.get();
			}
    	};
    }
    default Conversion<S, T> onNullGet(Supplier<? extends T> ifNullSupplier) {
    	return (source) -> Optional.ofNullable(this.convert(source)).orElseGet(ifNullSupplier);
    }
    default ConversionPipe<S, T> pipe(Conversion<T, S> reverse) {
    	return ConversionPipe.create(this, reverse);
    }
    static <T> Conversion<T, T> identity() {
        return (t) -> t;
    }
    static <S, T> Conversion<S, T> of(Function<? super S, ? extends T> function) {
        return function::apply;
    }
    /**
     * The null fallback is wrapped first and the failure fallback outside it, so an
     * IllegalArgumentException from function is caught too: a function that returns null and one
     * that throws both yield ifNullOrFailed.get().
     */
    static <S, T> Conversion<S, T> of(Function<? super S, ? extends T> function, Supplier<? extends T> ifNullOrFailed) {
        return Conversion.<S, T>of(function).onNullGet(ifNullOrFailed).onFailureGet(ifNullOrFailed);
    }
}
