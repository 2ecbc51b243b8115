/*
 * Holds a forward and a reverse conversion between S and T, with to() running forward and from()
 * running reverse. The mapSource and mapTarget methods extend one end with another pipe and wire
 * its reverse on the opposite side, so the two directions stay matched.
 */
package net.selsania.conversion;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;

public record ConversionPipe<S, T>(Conversion<S, T> forward, Conversion<T, S> reverse) implements Serializable {
	public ConversionPipe {
		Objects.requireNonNull(forward);
		Objects.requireNonNull(reverse);
	}
	public S from(T source) throws IllegalArgumentException {
		return reverse.convert(source);
	}
	public <U> ConversionPipe<U, T> mapSource(Conversion<U, S> forwardSource, Conversion<S, U> reverseSource) {
		return mapSource(create(forwardSource, reverseSource));
	}
	public <U> ConversionPipe<U, T> mapSource(ConversionPipe<U, S> sourceConversionPipe) {
		// For a new source U, forward becomes U to S to T and reverse becomes T to S to U, with
		// this pipe's step nearest T in both.
		return create(forward.mapSource(sourceConversionPipe.forward), reverse.mapTarget(sourceConversionPipe.reverse));
	}
	public <U> ConversionPipe<S, U> mapTarget(Conversion<T, U> forwardTarget, Conversion<U, T> reverseTarget) {
		return mapTarget(create(forwardTarget, reverseTarget));
	}
	public <U> ConversionPipe<S, U> mapTarget(ConversionPipe<T, U> targetConversionPipe) {
		// Mirror of mapSource: forward runs S to T to U, and reverse runs U to T to S.
		return create(forward.mapTarget(targetConversionPipe.forward), reverse.mapSource(targetConversionPipe.reverse));
	}
	public T to(S source) throws IllegalArgumentException {
		return forward.convert(source);
	}
	public <R> R transform(Function<? super ConversionPipe<S, T>, ? extends R> transformation) {
		return transformation.apply(this);
	}
	public static <S, T> ConversionPipe<S, T> create(Conversion<S, T> forward, Conversion<T, S> reverse) {
		return new ConversionPipe<>(forward, reverse);
	}
	public static <T> ConversionPipe<T, T> identity() {
        return create(Conversion.identity(), Conversion.identity());
    }
}
