package net.selsania.util;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * An interface representing a range
 *
 * @param <T> The type of range values
 */
public sealed interface Range<T extends Comparable<? super T>> extends Serializable
{
	/**
	 * Compares the given value with this range
	 *
	 * @param other the value to check
	 * @return <code>-1</code> if the value is lesser than this range, <code>+1</code> if the value is greater than the range
	 * and <code>0</code> if the value is inside the range
	 */
	int compare(T other);

	/**
	 * Queries whether the given value is inside this range
	 *
	 * @param other the value to check
	 * @return <code>true</code> if the value is contained in this range, <code>false</code> otherwise
	 */
	default boolean contains(final T other)
	{
		// A value is inside only when compare returns 0.
		return compare(other) == 0;
	}

	/**
	 * Removes all limits of this range that cannot be kept by the given predicate
	 *
	 * @param canKeep a predicate that returns <code>false</code> for all limits that must be removed
	 *                from this range or <code>true</code> for all other limits
	 * @return a range with only the limits that can be kept by the predicate given
	 */
	Range<T> filter(Predicate<? super T> canKeep);

	/**
	 * Returns the lower bound of this range.
	 *
	 * @return the lower <b>end</b> of this range
	 */
	LowerBound<T> lowerBound();

	/**
	 * Queries whether this range has a lower limit
	 *
	 * @return <code>true</code> if there is a real lower limit, <code>false</code> if not
	 */
	default boolean hasLowerLimit()
	{
		return false;
	}

	/**
	 * @return the lower limit of the range, if any, otherwise an empty optional
	 */
	default Optional<T> lowerLimit()
	{
		return Optional.empty();
	}

	/**
	 * Returns a range with the given lower limit and this range's upper bound.
	 */
	Range<T> but(LowerLimit<T> limit);

	/**
	 * Infinite ends count as open, as the Open, ClosedOpen and OpenClosed interfaces show.
	 */
	boolean isLowerBoundOpen();

	/**
	 * @return <code>true</code> if the range has no bounds, <code>false</code> otherwise
	 */
	default boolean isUnlimited()
	{
		return false;
	}

	boolean isUpperBoundOpen();

	/**
	 * This method maps this range to another one.
	 * <p>
	 * It can for example be used to map to another value type.
	 * </p>
	 *
	 * @param mapping a function mapping the values to other ones
	 *
	 * @param <U> the output type of the mapping
	 * @return the mapped range
	 */
	<U extends Comparable<? super U>> Range<U> map(Function<? super T, ? extends U> mapping);

	/**
	 * This method transforms this range to another object.
	 *
	 * @param transformation a function transforming the range to another object
	 *
	 * @param <R> the transformation return type
	 *
	 * @return a mapped object
	 */
	default <R> R transform(final Function<? super Range<T>, ? extends R> transformation)
	{
		return transformation.apply(this);
	}

	/**
	 * Returns the upper bound of this range.
	 *
	 * @return the upper <b>end</b> of this range
	 */
	UpperBound<T> upperBound();

	/**
	 * Queries whether this range has an upper limit
	 *
	 * @return <code>true</code> if there is a real upper limit, <code>false</code> if not
	 */
	default boolean hasUpperLimit()
	{
		return false;
	}

	/**
	 * @return the upper limit of the range, if any, otherwise an empty optional
	 */
	default Optional<T> upperLimit()
	{
		return Optional.empty();
	}

	/**
	 * Returns a range with the given upper limit and this range's lower bound.
	 */
	Range<T> but(UpperLimit<T> limit);

	/**
	 * Returns a stream of all limits of this range:
	 * <ul>
	 * <li>an {@link Unlimited} <code>Range</code> stream will have no values</li>
	 * <li>a {@link LowerLimit lower-limited} <code>Range</code> stream will have only one value</li>
	 * <li>a {@link UpperLimit upper-limited} <code>Range</code> stream will have only one value</li>
	 * <li>a {@link Limit closed} <code>Range</code> stream will have two values:
	 *   <ul>
	 *   <li>the first value will be the lower limit of the range</li>
	 *   <li>and the second value the upper limit</li>
	 *   </ul>
	 * </li>
	 * </ul>
	 *
	 * @return a stream of all range limits as determined above
	 */
	Stream<T> stream();

	/**
	 * Creates a new range without end limit
	 *
	 * @param min the minimum limit for the range
	 *
	 * @param <T> the type, for that the range should be valid
	 * @return a new range with the given limit
	 * @see AtLeast
	 */
	static <T extends Comparable<? super T>> AtLeast<T> atLeast(final T min)
	{
		return new AtLeast<>(min);
	}

	/**
	 * Creates a new range without start limit
	 *
	 * @param max the maximum limit for the range
	 *
	 * @param <T> the type, for that the range should be valid
	 * @return a new range with the given limit
	 * @see AtMost
	 */
	static <T extends Comparable<? super T>> AtMost<T> atMost(final T max)
	{
		return new AtMost<>(max);
	}

	/**
	 * Creates a new range with an inclusive lower limit and an exclusive upper limit.
	 *
	 * @param min the lower limit
	 * @param max the upper limit
	 *
	 * @param <T> the type
	 *
	 * @return a new range instance
	 */
	static <T extends Comparable<? super T>> AtLeastButLessThan<T> closedOpen(final T min, final T max)
	{
		return new AtLeastButLessThan<>(min, max);
	}

	static <T extends Comparable<? super T>> AtLeastButAtMost<T> closed(final T min, final T max)
	{
		return new AtLeastButAtMost<>(min, max);
	}

	static <T extends Comparable<? super T>> Range<T> closedAutoDetect(@Nullable final T maybeMin, @Nullable final T maybeMax)
	{
		// A null argument means that side has no limit. Both present gives [min..max], only max
		// gives (-∞..max], only min gives [min..+∞), and neither gives an unlimited range.
		return Optional.ofNullable(maybeMax)
					 .<Range<T>>map(max -> Optional.ofNullable(maybeMin).<Range<T>>map(min -> closed(min, max)).orElseGet(() -> atMost(max)))
					 .or(() -> Optional.ofNullable(maybeMin).<Range<T>>map(AtLeast::new))
					 .orElseGet(Range::unlimited);
	}

	static <T extends Comparable<? super T>> AtLeastButAtMost<T> exactly(final T value)
	{
		// Both limits are inclusive, so the range contains only values that compare equal to
		// value.
		return closed(value, value);
	}

	static <T extends Comparable<? super T>> Range<T> exactlyAutoDetect(@Nullable final T value)
	{
		// A null value gives the unlimited range, not an empty one.
		return value == null ? unlimited() : exactly(value);
	}

	static <T extends Comparable<? super T>> GreaterThan<T> greaterThan(final T min)
	{
		return new GreaterThan<>(min);
	}

	/**
	 * Creates a new range without start limit
	 *
	 * @param max the maximum limit for the range
	 *
	 * @param <T> the type, for that the range should be valid
	 *
	 * @return a new range with the given limit
	 */
	static <T extends Comparable<? super T>> LessThan<T> lessThan(final T max)
	{
		return new LessThan<>(max);
	}

	/**
	 * Creates a new range with both limits exclusive.
	 *
	 * @param min the lower limit
	 * @param max the upper limit
	 *
	 * @param <T> the type
	 *
	 * @return a new range instance
	 */
	static <T extends Comparable<? super T>> GreaterThanButLessThan<T> open(final T min, final T max)
	{
		return new GreaterThanButLessThan<>(min, max);
	}

	static <T extends Comparable<? super T>> Range<T> openAutoDetect(@Nullable final T maybeMin, @Nullable final T maybeMax)
	{
		// Same null handling as closedAutoDetect, but both limits are exclusive. (min..max),
		// (-∞..max), (min..+∞) or unlimited.
		return Optional.ofNullable(maybeMax)
					 .<Range<T>>map(max -> Optional.ofNullable(maybeMin).<Range<T>>map(min -> open(min, max)).orElseGet(() -> lessThan(max)))
					 .or(() -> Optional.ofNullable(maybeMin).<Range<T>>map(GreaterThan::new))
					 .orElseGet(Range::unlimited);
	}

	static <T extends Comparable<? super T>> GreaterThanButAtMost<T> openClosed(final T min, final T max)
	{
		return new GreaterThanButAtMost<>(min, max);
	}

	/**
	 * Creates a new range with both limits infinite.
	 *
	 * @param <T> the type
	 *
	 * @return a new range instance
	 */
	static <T extends Comparable<? super T>> Unlimited<T> unlimited()
	{
		return new Unlimited<>();
	}

	/**
	 * Represents a range that start from a minimum <b>and</b> lasts to infinity (+&infin;)
	 *
	 * @param <T> the type
	 *
	 * @param min the start limit
	 */
	record AtLeast<T extends Comparable<? super T>>(T min) implements LowerLimit<T>, Clampable<T>, ClosedOpen<T>
	{
		public AtLeast
		{
			// Every bounded record rejects a null limit at construction, so compare and clamp can
			// call compareTo on it directly.
			Objects.requireNonNull(min);
		}

		@Override
		public int compare(final T other)
		{
			// Never returns +1, since nothing lies above this range. The minimum itself compares
			// as inside.
			return min.compareTo(other) <= 0 ? 0 : -1;
		}

		@Override
		public Range<T> but(final UpperLimit<T> limit)
		{
			// Open upper limits give an exclusive end and closed ones an inclusive end. atLeast(1)
			// with lessThan(5) gives [1..5), and with atMost(5) gives [1..5].
			return limit.mapByType(m -> new AtLeastButLessThan<>(min, m), m -> new AtLeastButAtMost<>(min, m));
		}

		@Override
		public T clamp(final T value)
		{
			// Values below the minimum become the minimum. With [3..+∞), 1 gives 3 and 8 is
			// unchanged.
			return min.compareTo(value) <= 0 ? value : min;
		}

		@Override
		public AtLeast<T> lowerBound()
		{
			return this;
		}

		@Override
		public <U extends Comparable<? super U>> AtLeast<U> map(final Function<? super T, ? extends U> mapping)
		{
			// A mapping that returns null fails here in the constructor.
			return new AtLeast<>(mapping.apply(min));
		}

		@Override
		public String toString()
		{
			return "[" + min + "..+\u221E)";
		}
	}

	/**
	 * Represents a range that last from infinity (-&infin;) <b>and</b> until an end
	 *
	 * @param <T> the type
	 *
	 * @param max the end limit
	 */
	record AtMost<T extends Comparable<? super T>>
		(
		T max
		) implements UpperLimit<T>, Clampable<T>, OpenClosed<T>
	{
		public AtMost
		{
			Objects.requireNonNull(max);
		}

		@Override
		public int compare(final T other)
		{
			// Never returns -1, since nothing lies below this range. The maximum itself is inside.
			return max.compareTo(other) >= 0 ? 0 : 1;
		}

		@Override
		public Range<T> but(final LowerLimit<T> limit)
		{
			// The new lower limit decides whether the start is exclusive. greaterThan(0) with
			// (-∞..5] gives (0..5].
			return limit.mapByType(m -> new GreaterThanButAtMost<>(m, max), m -> new AtLeastButAtMost<>(m, max));
		}

		@Override
		public T clamp(final T value)
		{
			// Values above the maximum become the maximum. With (-∞..3], 8 gives 3.
			return max.compareTo(value) >= 0 ? value : max;
		}

		@Override
		public <U extends Comparable<? super U>> AtMost<U> map(final Function<? super T, ? extends U> mapping)
		{
			return new AtMost<>(mapping.apply(max));
		}

		@Override
		public String toString()
		{
			return "(-\u221E.." + max + "]";
		}

		@Override
		public AtMost<T> upperBound()
		{
			return this;
		}
	}

	/**
	 * A range that can clamp values into itself
	 *
	 * @param <T> the type
	 */
	sealed interface Clampable<T extends Comparable<? super T>> extends Range<T> permits AtLeast, AtMost, AtLeastButAtMost, Unlimited
	{
		T clamp(T value);
	}

	/**
	 * Represents a range with an inclusive lower limit and an inclusive upper limit
	 *
	 * @param <T> the type
	 *
	 * @param min the start limit
	 * @param max the end limit
	 */
	record AtLeastButAtMost<T extends Comparable<? super T>>
		(
		T min, T max
		) implements Limit<T>, Clampable<T>, Closed<T>
	{
		public AtLeastButAtMost
		{
			Objects.requireNonNull(min);
			Objects.requireNonNull(max);
		}

		@Override
		public T clamp(final T value)
		{
			// Tests the upper end first. For [1..5], 7 gives 5, 0 gives 1 and 3 is returned
			// unchanged.
			return max.compareTo(value) >= 0 ? min.compareTo(value) <= 0 ? value : min : max;
		}

		@Override
		public AtLeast<T> lowerBound()
		{
			return atLeast(min);
		}

		@Override
		public <U extends Comparable<? super U>> AtLeastButAtMost<U> map(final Function<? super T, ? extends U> mapping)
		{
			return new AtLeastButAtMost<>(mapping.apply(min), mapping.apply(max));
		}

		@Override
		public String toString()
		{
			return "[" + min + ".." + max + "]";
		}

		@Override
		public AtMost<T> upperBound()
		{
			return atMost(max);
		}
	}

	/**
	 * Represents a range with an inclusive lower limit and exclusive upper limit
	 *
	 * @param <T> the type
	 *
	 * @param min the start limit
	 * @param max the end limit
	 */
	record AtLeastButLessThan<T extends Comparable<? super T>>
		(
		T min, T max
		) implements Limit<T>, ClosedOpen<T>
	{
		public AtLeastButLessThan
		{
			Objects.requireNonNull(min);
			Objects.requireNonNull(max);
		}

		@Override
		public AtLeast<T> lowerBound()
		{
			return atLeast(min);
		}

		@Override
		public <U extends Comparable<? super U>> AtLeastButLessThan<U> map(final Function<? super T, ? extends U> mapping)
		{
			return new AtLeastButLessThan<>(mapping.apply(min), mapping.apply(max));
		}

		@Override
		public String toString()
		{
			return "[" + min + ".." + max + ")";
		}

		@Override
		public LessThan<T> upperBound()
		{
			return lessThan(max);
		}
	}

	sealed interface Closed<T extends Comparable<? super T>> extends Range<T> permits AtLeastButAtMost
	{
		@Override
		default boolean isLowerBoundOpen()
		{
			return false;
		}

		@Override
		default boolean isUpperBoundOpen()
		{
			return false;
		}
	}

	sealed interface ClosedOpen<T extends Comparable<? super T>> extends Range<T> permits AtLeast, AtLeastButLessThan
	{
		/**
		 * The infinite upper end of AtLeast counts as open, just like the exclusive end of
		 * [min..max).
		 */
		@Override
		default boolean isLowerBoundOpen()
		{
			return false;
		}

		@Override
		default boolean isUpperBoundOpen()
		{
			return true;
		}
	}

	/**
	 * Represents a range that starts after a minimum <b>and</b> lasts to infinity (+&infin;)
	 *
	 * @param <T> the type
	 *
	 * @param min the start limit
	 */
	record GreaterThan<T extends Comparable<? super T>>(T min) implements LowerLimit<T>, Open<T>
	{
		public GreaterThan
		{
			Objects.requireNonNull(min);
		}

		@Override
		public int compare(final T other)
		{
			// Strict comparison, so the minimum itself is outside and gives -1.
			return min.compareTo(other) < 0 ? 0 : -1;
		}

		@Override
		public Range<T> but(final UpperLimit<T> limit)
		{
			// The upper limit's kind decides between (min..max) and (min..max].
			return limit.mapByType(m -> new GreaterThanButLessThan<>(min, m), m -> new GreaterThanButAtMost<>(min, m));
		}

		@Override
		public GreaterThan<T> lowerBound()
		{
			return this;
		}

		@Override
		public <U extends Comparable<? super U>> GreaterThan<U> map(final Function<? super T, ? extends U> mapping)
		{
			return new GreaterThan<>(mapping.apply(min));
		}

		@Override
		public String toString()
		{
			return "(" + min + "..+\u221E)";
		}
	}

	/**
	 * Represents a range with an exclusive lower limit and an inclusive upper limit
	 *
	 * @param <T> the type
	 *
	 * @param min the start limit
	 * @param max the end limit
	 */
	record GreaterThanButAtMost<T extends Comparable<? super T>>
		(
		T min, T max
		) implements Limit<T>, OpenClosed<T>
	{
		public GreaterThanButAtMost
		{
			Objects.requireNonNull(min);
			Objects.requireNonNull(max);
		}

		@Override
		public GreaterThan<T> lowerBound()
		{
			return greaterThan(min);
		}

		@Override
		public <U extends Comparable<? super U>> GreaterThanButAtMost<U> map(final Function<? super T, ? extends U> mapping)
		{
			return new GreaterThanButAtMost<>(mapping.apply(min), mapping.apply(max));
		}

		@Override
		public String toString()
		{
			return "(" + min + ".." + max + "]";
		}

		@Override
		public AtMost<T> upperBound()
		{
			return atMost(max);
		}
	}

	/**
	 * Represents a range with an exclusive lower limit and exclusive upper limit
	 *
	 * @param <T> the type
	 *
	 * @param min the start limit
	 * @param max the end limit
	 */
	record GreaterThanButLessThan<T extends Comparable<? super T>>
		(
		T min, T max
		) implements Limit<T>, Open<T>
	{
		public GreaterThanButLessThan
		{
			Objects.requireNonNull(min);
			Objects.requireNonNull(max);
		}

		@Override
		public GreaterThan<T> lowerBound()
		{
			return greaterThan(min);
		}

		@Override
		public <U extends Comparable<? super U>> GreaterThanButLessThan<U> map(final Function<? super T, ? extends U> mapping)
		{
			return new GreaterThanButLessThan<>(mapping.apply(min), mapping.apply(max));
		}

		@Override
		public String toString()
		{
			return "(" + min + ".." + max + ")";
		}

		@Override
		public LessThan<T> upperBound()
		{
			return lessThan(max);
		}
	}

	/**
	 * Represents a range that lasts from infinity (-&infin;) <b>and</b> ends before a maximum
	 *
	 * @param <T> the type
	 *
	 * @param max the end limit
	 */
	record LessThan<T extends Comparable<? super T>>
		(
		T max
		) implements UpperLimit<T>, Open<T>
	{
		public LessThan
		{
			Objects.requireNonNull(max);
		}

		@Override
		public int compare(final T other)
		{
			// Strict comparison, so the maximum itself is outside and gives +1.
			return max.compareTo(other) > 0 ? 0 : 1;
		}

		@Override
		public Range<T> but(final LowerLimit<T> limit)
		{
			// greaterThan(0) with (-∞..5) gives (0..5), and atLeast(0) gives [0..5).
			return limit.mapByType(m -> new GreaterThanButLessThan<>(m, max), m -> new AtLeastButLessThan<>(m, max));
		}

		@Override
		public LessThan<T> upperBound()
		{
			return this;
		}

		@Override
		public <U extends Comparable<? super U>> LessThan<U> map(final Function<? super T, ? extends U> mapping)
		{
			return new LessThan<>(mapping.apply(max));
		}

		@Override
		public String toString()
		{
			return "(-\u221E.." + max + ")";
		}
	}

	/**
	 * @param <T> the range end type
	 */
	sealed interface Limit<T extends Comparable<? super T>> extends Limited<T> permits AtLeastButAtMost, AtLeastButLessThan, GreaterThanButLessThan, GreaterThanButAtMost
	{
		@Override
		default int compare(final T other)
		{
			// Checks the lower bound first, so anything below the minimum gives -1 before the
			// upper bound is consulted. For [2..5), 1 gives -1, 3 gives 0, and 5 passes the lower
			// bound but fails LessThan(5), giving 1.
			return !lowerBound().contains(other) ? -1 : upperBound().contains(other) ? 0 : 1;
		}

		@Override
		default Range<T> filter(final Predicate<? super T> canKeep)
		{
			// Keeps each limit whose value passes canKeep, together with its open or closed kind,
			// because lowerBound() and upperBound() rebuild the matching one-sided record. With x
			// < 5, [1..9] becomes [1..+∞), and (6..9] becomes unlimited because both limits fail.
			return canKeep.test(min())
							   ? canKeep.test(max())
							   ? this
							   : lowerBound()
							   : canKeep.test(max())
							   ? upperBound()
							   : unlimited();
		}

		@Override
		LowerLimit<T> lowerBound();

		@Override
		default boolean hasLowerLimit()
		{
			return true;
		}

		@Override
		default boolean hasUpperLimit()
		{
			return true;
		}

		@Override
		default Range<T> but(final LowerLimit<T> limit)
		{
			// Replaces the lower limit and keeps this range's upper bound, letting the new limit
			// pick the record type. [1..5] with greaterThan(2) becomes
			// greaterThan(2).but(atMost(5)), which is (2..5].
			return limit.but(upperBound());
		}

		@Override
		default Range<T> but(final UpperLimit<T> limit)
		{
			// Replaces the upper limit and keeps this range's lower bound. [1..5] with lessThan(4)
			// gives [1..4).
			return limit.but(lowerBound());
		}

		/**
		 * @param <U> the output type of the mapping
		 * @param mapping a function mapping the values to other ones
		 * @return a range mapping the lower and upper limits to other values
		 */
		@Override
		<U extends Comparable<? super U>> Limit<U> map(Function<? super T, ? extends U> mapping);

		/**
		 * @return the maximum value of this range
		 */
		T max();

		/**
		 * @return the minimum value of this range
		 */
		T min();

		/**
		 * @return a stream with two values comprised of the minimum and maximum of this range, in order
		 */
		@Override
		default Stream<T> stream()
		{
			// Always yields min before max, as the interface contract requires.
			return Stream.of(min(), max());
		}

		@Override
		UpperLimit<T> upperBound();

		@Override
		default Optional<T> lowerLimit()
		{
			return Optional.of(min());
		}

		@Override
		default Optional<T> upperLimit()
		{
			return Optional.of(max());
		}
	}

	sealed interface Limited<T extends Comparable<? super T>> extends Range<T> permits LowerLimit, UpperLimit, Limit
	{
		@Override
		<U extends Comparable<? super U>> Limited<U> map(Function<? super T, ? extends U> mapping);
	}

	sealed interface LowerBound<T extends Comparable<? super T>> extends Range<T> permits LowerLimit, Unlimited
	{
		@Override
		default Range<T> but(final LowerLimit<T> limit)
		{
			// A range with no upper limit just becomes the given lower limit, so any existing
			// lower limit is dropped rather than intersected.
			return limit;
		}

		@Override
		LowerBound<T> filter(Predicate<? super T> canKeep);

		<R> R mapByType(Function<? super T, ? extends R> openMapping,
						Function<? super T, ? extends R> closedMapping,
						Supplier<? extends R> infinityMapping);
	}

	sealed interface LowerLimit<T extends Comparable<? super T>> extends LowerBound<T>, Limited<T> permits AtLeast, GreaterThan
	{
		@Override
		default LowerBound<T> filter(final Predicate<? super T> canKeep)
		{
			// If the only limit is dropped, nothing is left to bound the range, so the result is
			// unlimited.
			return canKeep.test(min()) ? this : new Unlimited<>();
		}

		/**
		 * A lower-limited range extends to +∞, so its upper end is unlimited.
		 */
		@Override
		default Unlimited<T> upperBound()
		{
			return unlimited();
		}

		@Override
		default boolean hasLowerLimit()
		{
			return true;
		}

		@Override
		LowerLimit<T> lowerBound();

		@Override
		default Optional<T> lowerLimit()
		{
			return Optional.of(min());
		}

		/**
		 * @return the lower value of this range
		 */
		T min();

		/**
		 * @return a stream with the lower limit as its only value
		 */
		@Override
		default Stream<T> stream()
		{
			return Stream.of(min());
		}

		default <R> R mapByType(final Function<? super T, ? extends R> openMapping, final Function<? super T, ? extends R> closedMapping)
		{
			return isLowerBoundOpen() ? openMapping.apply(min()) : closedMapping.apply(min());
		}

		@Override
		default <R> R mapByType(final Function<? super T, ? extends R> openMapping,
								final Function<? super T, ? extends R> closedMapping,
								final Supplier<? extends R> infinityMapping)
		{
			// The infinity mapping is never called here, because a lower limit always has a
			// minimum.
			return isLowerBoundOpen() ? openMapping.apply(min()) : closedMapping.apply(min());
		}
	}

	/**
	 * Unlimited belongs here because both of its infinite ends count as open.
	 */
	sealed interface Open<T extends Comparable<? super T>> extends Range<T> permits GreaterThan, LessThan, GreaterThanButLessThan, Unlimited
	{
		@Override
		default boolean isLowerBoundOpen()
		{
			return true;
		}

		@Override
		default boolean isUpperBoundOpen()
		{
			return true;
		}
	}

	sealed interface OpenClosed<T extends Comparable<? super T>> extends Range<T> permits AtMost, GreaterThanButAtMost
	{
		/**
		 * The lower end of AtMost is -∞, which counts as open, so it shares this type with
		 * (min..max].
		 */
		@Override
		default boolean isLowerBoundOpen()
		{
			return true;
		}

		@Override
		default boolean isUpperBoundOpen()
		{
			return false;
		}
	}

	/**
	 * Represents a naive range that lasts from infinity (-&infin;) <b>and</b> to infinity (+&infin;).
	 *
	 * @param <T> the type
	 */
	record Unlimited<T extends Comparable<? super T>>() implements LowerBound<T>, UpperBound<T>, Open<T>, Clampable<T>
	{
		@Override
		public T clamp(final T value)
		{
			return value;
		}

		@Override
		public int compare(final T other)
		{
			// Rejects null even though every non-null value is inside.
			Objects.requireNonNull(other);
			return 0;
		}

		@Override
		public Unlimited<T> lowerBound()
		{
			return this;
		}

		@Override
		public Unlimited<T> upperBound()
		{
			return this;
		}

		/**
		 * Returns <code>this</code> always since this range comprise everything
		 *
		 * @param canKeep ignored
		 * @return <code>this</code>
		 */
		@Override
		public Unlimited<T> filter(final Predicate<? super T> canKeep)
		{
			return this;
		}

		@Override
		public <R> R mapByType(final Function<? super T, ? extends R> openMapping,
							   final Function<? super T, ? extends R> closedMapping,
							   final Supplier<? extends R> infinityMapping)
		{
			// Only this case uses infinityMapping, since there is no value to pass to the other
			// two.
			return infinityMapping.get();
		}

		/**
		 * This method returns a new unlimited range and will never call the {@code mapping} parameter
		 *
		 * @param mapping ignored
		 *
		 * @param <U> the target type of the mapping
		 *
		 * @return a new Unlimited range
		 */
		@Override
		public <U extends Comparable<? super U>> Unlimited<U> map(final Function<? super T, ? extends U> mapping)
		{
			// The mapping is never called, so it cannot fail and its result type is only nominal.
			return new Unlimited<>();
		}

		@Override
		public boolean isUnlimited()
		{
			return true;
		}

		/**
		 * @return an empty stream
		 */
		@Override
		public Stream<T> stream()
		{
			return Stream.empty();
		}

		@Override
		public String toString()
		{
			return "(-\u221E..+\u221E)";
		}
	}

	sealed interface UpperBound<T extends Comparable<? super T>> extends Range<T> permits UpperLimit, Unlimited
	{
		@Override
		default Range<T> but(final UpperLimit<T> limit)
		{
			// A range with no lower limit just becomes the given upper limit. The previous upper
			// limit is discarded, not intersected.
			return limit;
		}

		@Override
		UpperBound<T> filter(Predicate<? super T> canKeep);

		<R> R mapByType(Function<? super T, ? extends R> openMapping,
						Function<? super T, ? extends R> closedMapping,
						Supplier<? extends R> infinityMapping);
	}

	sealed interface UpperLimit<T extends Comparable<? super T>> extends UpperBound<T>, Limited<T> permits AtMost, LessThan
	{
		@Override
		default UpperBound<T> filter(final Predicate<? super T> canKeep)
		{
			// Same rule as the lower limit: failing the predicate leaves an unlimited range.
			return canKeep.test(max()) ? this : new Unlimited<>();
		}

		@Override
		default Unlimited<T> lowerBound()
		{
			// An upper-limited range extends from -∞, so its lower end is unlimited.
			return unlimited();
		}

		@Override
		default boolean hasUpperLimit()
		{
			return true;
		}

		@Override
		UpperLimit<T> upperBound();

		@Override
		default Optional<T> upperLimit()
		{
			return Optional.of(max());
		}

		/**
		 * @return the upper value of this range
		 */
		T max();

		/**
		 * @return a stream with the upper limit as its only value
		 */
		@Override
		default Stream<T> stream()
		{
			return Stream.of(max());
		}

		default <R> R mapByType(final Function<? super T, ? extends R> openMapping, final Function<? super T, ? extends R> closedMapping)
		{
			return isUpperBoundOpen() ? openMapping.apply(max()) : closedMapping.apply(max());
		}

		@Override
		default <R> R mapByType(final Function<? super T, ? extends R> openMapping,
								final Function<? super T, ? extends R> closedMapping,
								final Supplier<? extends R> infinityMapping)
		{
			// The infinity mapping is never called here, because an upper limit always has a
			// maximum.
			return isUpperBoundOpen() ? openMapping.apply(max()) : closedMapping.apply(max());
		}
	}
}
