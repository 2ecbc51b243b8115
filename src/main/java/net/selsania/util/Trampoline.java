package net.selsania.util;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * This class can be used to prevent stack overflow on recursion.
 * <p>
 * Assume the following code:
 * </p>
 * <pre>{@code
 * int sumOfSquares(final int from, final int to)
 * {
 *   if (from > to)
 *   {
 *     return 0;
 *   }
 *   else
 *   {
 *     return from * from + sumOfSquares(from + 1, to);
 *   }
 * }
 * }</pre>
 * <p>
 * You can call the method with tiny values for from and to, but as soon, as large values are supplied,
 * the call-stack may overflow.
 * </p>
 * <p>
 * To resolve this, we can use {@link Trampoline} classes:
 * </p>
 * <pre>{@code
 * int sumOfSquares(final int from, final int to)
 * {
 *   return sumOfSquaresHelper(from, to, 0).run();
 * }
 *
 * private Trampoline<Integer> sumOfSquaresHelper(final int from, final int to, final int sum)
 * {
 *   if (from > to)
 *   {
 *     return Trampoline.done(sum);
 *   }
 *   else
 *   {
 *     return Trampoline.more(() -> sumOfSquaresHelper(from + 1, to, sum + from * from));
 *   }
 * }
 * }</pre>
 * <p>
 * Instead of 'directly' calling itself, the helper method <b>wraps</b> the next step in a {@link Trampoline}
 * and returns it immediately.
 * </p>
 * <p>
 * {@link #run()} then executes the steps one after another in a loop, so the call-stack does not grow.
 * </p>
 *
 * @param <T> The type of the calculation result
 */
public sealed interface Trampoline<T>
	extends Serializable
	permits Trampoline.Done,
			Trampoline.More
{
	/**
	 * This method applies mapping again to the trampoline value.
	 *
	 * It works in a manner, similar to {@code java.util.concurrent.CompletableFuture<U>}.thenCompose(Function).
	 *
	 * @param mapping the function that maps the value to another Trampoline
	 *
	 * @param <U> the value type of the mapped Trampoline
	 *
	 * @return the mapped Trampoline
	 */
	<U> Trampoline<U> flatMap(Function<? super T, ? extends Trampoline<U>> mapping);

	/**
	 * Returns the value directly, if the trampoline calculation is completed.
	 *
	 * @return the value of the trampoline calculation
	 *
	 * @throws IllegalStateException if the trampoline calculation is not completed
	 */
	T get();

	/**
	 * Returns the value of the trampoline argument, <i>if</i> the trampoline is completed, otherwise, returns the alternative.
	 * This method never runs the trampoline calculation.
	 *
	 * @param alternative the alternative value to return
	 *
	 * @return the value of the trampoline argument, <i>if</i> the trampoline is completed, otherwise, returns the alternative
	 */
	T getOrElse(T alternative);

	/**
	 * Checks, whether the trampoline calculation is completed, or not.
	 *
	 * @return {@code true} if the result value is already calculated, {@code false} otherwise.
	 */
	boolean isDone();

	/**
	 * Checks, whether the trampoline calculation is completed, or not.
	 *
	 * @return {@code true} if the result value is not calculated yet, {@code false} otherwise.
	 */
	boolean isMore();

	/**
	 * This method just applies mapping to the trampoline value.
	 *
	 * @param mapping the function that maps the value to another one
	 *
	 * @return the mapped Trampoline
	 *
	 * @param <U> the output type of the mapping
	 */
	<U> Trampoline<U> map(Function<? super T, ? extends U> mapping);

	/**
	 * Returns the value of the trampoline argument, <i>if</i> the trampoline is completed,
	 * otherwise, returns the value provided by the alternative supplier.
	 * This method never runs the trampoline calculation.
	 *
	 * @param alternative the alternative that provides the trampoline computation outcome value as a replacement in case the trampoline is not completed yet
	 *
	 * @return the value of the trampoline argument, if the trampoline is already completed or alternative value otherwise
	 */
	T orElseGet(Supplier<? extends T> alternative);

	/**
	 * Resumes the trampoline calculation by one step.
	 *
	 * @return the next step of the trampoline calculation
	 *
	 * @throws IllegalStateException if the trampoline calculation is already completed
	 */
	Trampoline<T> resume();

	/**
	 * Runs the whole trampoline calculation. When the calculation is completed, returns the final result.
	 *
	 * @return the result of the whole trampoline calculation
	 */
	T run();

	/**
	 * This method applies the given transformation to this Trampoline.
	 *
	 * @param transformation a function transforming the Trampoline
	 *
	 * @param <R> the transformation result type
	 *
	 * @return a new object of type R
	 */
	default <R> R transform(final Function<? super Trampoline<T>, ? extends R> transformation)
	{
		return transformation.apply(this);
	}

	/**
	 * This method creates a new {@link Done} object with a specified result value.
	 *
	 * @param result the result value
	 *
	 * @param <T> the value type
	 * @return a new trampoline with a pre-calculated result
	 *
	 * @see Done
	 */
	static <T> Trampoline<T> done(final T result)
	{
		return new Done<>(result);
	}

	/**
	 * This method creates a new {@link More} object with a specified calculation.
	 *
	 * @param calculation the calculation to complete the trampoline
	 *
	 * @param <T> the value type
	 * @return a new trampoline with an attached calculation
	 *
	 * @see More
	 */
	static <T> Trampoline<T> more(final Supplier<? extends Trampoline<T>> calculation)
	{
		return new More<>(calculation);
	}

	/**
	 * A completed calculation. The value is not checked, so it may be null.
	 */
	record Done<T>(T value) implements Trampoline<T>
	{
		@Override
		public <U> Trampoline<U> flatMap(final Function<? super T, ? extends Trampoline<U>> mapping)
		{
			// The mapping runs immediately, because the value is already known.
			return mapping.apply(value);
		}

		@Override
		public T get()
		{
			return value;
		}

		@Override
		public T getOrElse(final T alternative)
		{
			return value;
		}

		@Override
		public boolean isDone()
		{
			return true;
		}

		@Override
		public boolean isMore()
		{
			return false;
		}

		@Override
		public <U> Trampoline<U> map(final Function<? super T, ? extends U> mapping)
		{
			return done(mapping.apply(value));
		}

		@Override
		public T orElseGet(final Supplier<? extends T> alternative)
		{
			return value;
		}

		@Override
		public Trampoline<T> resume()
		{
			// run() never calls resume on a completed step, so this is reached only through a
			// direct call.
			throw new IllegalStateException();
		}

		@Override
		public T run()
		{
			return value;
		}
	}

	/**
	 * A {@link More} class represents a non-completed trampoline chain.
	 *
	 * The next step of the calculation can be received by invoking the {@link #resume()} method.
	 *
	 * @param <T> The type of the calculation result
	 */
	record More<T>(Supplier<? extends Trampoline<T>> calculation) implements Trampoline<T>
	{
		public More
		{
			// A More must always have a next step to produce. Its result may be Done or another
			// More.
			Objects.requireNonNull(calculation);
		}

		@Override
		public <U> Trampoline<U> flatMap(final Function<? super T, ? extends Trampoline<U>> mapping)
		{
			// Nothing runs now. Each later resume advances the wrapped calculation by one step and
			// re-applies flatMap to it, so the mapping sees only the final value.
			return more(new Bind<>(this, mapping));
		}

		@Override
		public T get()
		{
			// Use run() to compute the value, or getOrElse/orElseGet to read it without running
			// anything.
			throw new IllegalStateException();
		}

		@Override
		public T getOrElse(final T alternative)
		{
			return alternative;
		}

		@Override
		public boolean isDone()
		{
			return false;
		}

		@Override
		public boolean isMore()
		{
			return true;
		}

		@Override
		public <U> Trampoline<U> map(final Function<? super T, ? extends U> mapping)
		{
			// Deferred just like flatMap, so the mapping runs only once the calculation reaches a
			// Done.
			return flatMap(value -> done(mapping.apply(value)));
		}

		@Override
		public T orElseGet(final Supplier<? extends T> alternative)
		{
			// The alternative is evaluated on every call, and the calculation is never touched.
			return alternative.get();
		}

		@Override
		public Trampoline<T> resume()
		{
			return calculation.get();
		}

		@Override
		public T run()
		{
			// Steps run one after another in this loop rather than by recursion, so the stack
			// depth stays constant however many steps there are. Each resume runs exactly one
			// supplier.
			Trampoline<T> resuming = resume();

			while (resuming.isMore())
			{
				resuming = resuming.resume();
			}

			// The loop only ends on a completed step, so get() cannot throw here.
			return resuming.get();
		}

		/**
		 * The next step of a flatMap over a calculation that is not completed yet.
		 */
		private record Bind<S, T>(More<S> source, Function<? super S, ? extends Trampoline<T>> mapping)
			implements Supplier<Trampoline<T>>
		{
			@Override
			public Trampoline<T> get()
			{
				// A flatMap over another flatMap is re-associated, so that its mapping runs after the
				// inner one; a step then never nests the suppliers of the steps before it.
				if (source.calculation() instanceof Bind<?, ?> inner)
				{
					// Its supplied steps are those of the source, so it maps to S.
					@SuppressWarnings("unchecked")
					final var bind = (Bind<?, S>) inner;
					return bind.then(mapping);
				}
				return source.resume().flatMap(mapping);
			}

			private <U> Trampoline<U> then(final Function<? super T, ? extends Trampoline<U>> next)
			{
				return more(new Bind<>(source, value -> more(() -> mapping.apply(value).flatMap(next))));
			}
		}
	}
}
