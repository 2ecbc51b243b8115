package net.selsania.util;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Value class that represents a choice between two possible values, one on the left and one on the right side.
 *
 * @param <L> Type of the value on the left
 *
 * @param <R> Type of the value on the right
 */
public sealed interface Either<L, R> extends Serializable
        permits Either.Left, Either.Right {

    /**
     * Applies a mapping from the value on the right side to a new {@code Either} instance.
     * If this object stores a value on the left side, the mapping will not be invoked and the result will
     * be isomorphic with this object.
     *
     * @return If this object stores a left value, the resulting {@code Either} instance will be isomorphic.
     *         If this object stores a right value, the mapping will be applied to that value and the result
     *         returned to the caller.
     *
     * @param mapping Mapping from right-side value to new {@code Either} object
     *
     * @param <U> Value type on the right side of the new instance
     */
    <U> Either<L, U> flatMap(Function<? super R, ? extends Either<L, U>> mapping);

    /**
     * Applies a mapping from the value on the left side to a new {@code Either} instance.
     * If this object stores a value on the right side, the mapping will not be invoked and the result will
     * be isomorphic with this object.
     *
     * @return If this object stores a right value, the resulting {@code Either} instance will be isomorphic.
     *         If this object stores a left value, the mapping will be applied to that value and the result
     *         returned to the caller.
     *
     * @param mapping Mapping from left-side value to new {@code Either} object
     *
     * @param <U> Value type on the left side of the new instance
     */
    <U> Either<U, R> flatMapLeft(Function<? super L, ? extends Either<U, R>> mapping);

    /**
     * Invokes one of the two mappings depending on which of the two contained values is present.
     *
     * @return Result of the invoked mapping
     *
     * @param leftMapping Mapping for value on the left side, invoked if this object contains a left value
     * @param rightMapping Mapping for value on the right side, invoked if this object contains a right value
     *
     * @param <U> Value type of both mapping results
     */
    <U> U fold(
        Function<? super L, ? extends U> leftMapping,
        Function<? super R, ? extends U> rightMapping
    );

    /**
     * Consumes a value of the left side, if present.
     *
     * @param action Consumer function or method to be invoked if this object contains a value on the left side
     */
    void ifLeft(Consumer<? super L> action);

    /**
     * Consumes a value of the right side, if present.
     *
     * @param action Consumer function or method to be invoked if this object contains a value on the right side
     */
    void ifRight(Consumer<? super R> action);

    /**
     * Returns true if this object contains a value on the left side.
     *
     * @return true if the current object contains a value on the left side, false if the right side
     */
    boolean isLeft();

    /**
     * Returns true if this object contains a value on the right side.
     *
     * @return true if the current object contains a value on the right side, false if the left side
     */
    boolean isRight();

    /**
     * Applies a mapping from the value on the right side to a new {@code Either} instance.
     * If this object stores a value on the left side, the mapping will not be invoked and the result will
     * be isomorphic with this object.
     *
     * @return If this object stores a left value, the resulting {@code Either} instance will be isomorphic.
     *         If this object stores a right value, the mapping will be applied to that value and the result
     *         returned to the caller.
     *
     * @param mapping Mapping from right-side value to result
     *
     * @param <U> Value type on the right side of the new instance
     */
    <U> Either<L, U> map(Function<? super R, ? extends U> mapping);

    /**
     * Applies a mapping from the value on the left side to a new {@code Either} instance.
     * If this object stores a value on the right side, the mapping will not be invoked and the result will
     * be isomorphic with this object.
     *
     * @return If this object stores a right value, the resulting {@code Either} instance will be isomorphic.
     *         If this object stores a left value, the mapping will be applied to that value and the result
     *         returned to the caller.
     *
     * @param mapping Mapping from left-side value to result
     *
     * @param <U> Value type on the left side of the new instance
     */
    <U> Either<U, R> mapLeft(Function<? super L, ? extends U> mapping);

    /**
     * Returns the value on the right side of this object or a default value if this object contains a value on the
     * left value.
     *
     * @return If this object contains a value on the right side, that value is returned. If it contains one on the
     *         left side, the default value given as an argument is returned.
     *
     * @param other Default value to return if this object does not contain a right value
     */
    R orElse(R other);

    /**
     * Same as {@link #orElse(Object)} except that a function is used to provide the result if this object does not
     * contain a right value.
     *
     * @return If this object contains a value on the right side, that value is returned. If it contains one on the
     *         left side, the result of the given mapping function, applied to that value.
     *
     * @param mapping Function to compute a value from the value on the left side of this object, if this object
     *                does not contain a right value
     */
    R orElseGet(Function<? super L, ? extends R> mapping);

    /**
     * Same as {@link #orElse(Object)} except that an exception is thrown if this object does not contain a value
     * on the right side but one on the left side.
     *
     * @return If this object contains a value on the right side, that value is returned.
     *
     * @throws X Will throw the result of the exception mapping if the current object does not contain a right value
     *
     * @param exceptionMapping Function to map the value on the left side of this object to an exception to throw
     *
     * @param <X> Exception type
     */
    <X extends Throwable> R orElseThrow(Function<? super L, ? extends X> exceptionMapping) throws X;

    /**
     * Same as {@link #orElse(Object)} except that an exception is thrown if this object does not contain a value
     * on the right side but one on the left side.
     *
     * @return If this object contains a value on the right side, that value is returned.
     *
     * @throws X Will throw the result of the exception supplier if the current object does not contain a right value
     *
     * @param exceptionSupply Supplier of the exception to throw if this object does not contain a right value
     *
     * @param <X> Exception type
     */
    <X extends Throwable> R orElseThrow(Supplier<? extends X> exceptionSupply) throws X;

    /**
     * The value on the right side as a stream.
     *
     * @return Stream containing the value on the right side, if present in this object, or an empty stream otherwise
     */
    Stream<R> stream();

    /**
     * The value on the left side as a stream.
     *
     * @return Stream containing the value on the left side, if present in this object, or an empty stream otherwise
     */
    Stream<L> streamLeft();

    /**
     * Returns a new {@code Either} instance containing this object's value on the other side.
     *
     * @return {@code Either} instance with the left and right side swapped, if this instance contained a
     *         value on the left side, that value will be returned on the right, and vice versa.
     */
    Either<R, L> swap();

    /**
     * Converts this object into an {@link Optional}.
     *
     * @return {@link Optional#empty()} is returned if this object contains a value on the left side or a null
     *         value on the right side, {@code Optional.of(value)} otherwise
     */
    Optional<R> toOptional();

    /**
     * Converts this object into an {@link Optional}.
     *
     * @return {@link Optional#empty()} is returned if this object contains a value on the right side or a null
     *         value on the left side, {@code Optional.of(value)} otherwise
     */
    Optional<L> toOptionalLeft();

    /**
     * Transforms this object into any other type.
     *
     * @return The value returned by the given function
     *
     * @param transformation Function that transforms this object into any other type of object
     *
     * @param <U> Type of object to be returned by transformation function
     */
    default <U> U transform(Function<? super Either<L, R>, ? extends U> transformation) {
        // Applied immediately to this instance, whichever side holds the value.
        return transformation.apply(this);
    }

    /**
     * Creates an {@code Either} instance containing a value on the left side.
     *
     * @return Instance containing the given left-side value
     *
     * @param left Left-side value
     *
     * @param <L> Type of left-side value
     *
     * @param <R> Type of right-side value, for the created object's type signature.
     *            This type has no default because no instance can be provided for it. Thus,
     *            the right side type needs to be given by the caller.
     */
    static <L, R> Either<L, R> left(L left) {
        // Null is accepted, and a Left holding null still reports isLeft().
        return new Left<>(left);
    }

    /**
     * An {@code Either} instance containing a value on the right side.
     *
     * @return Instance containing the given right-side value
     *
     * @param right Right-side value
     *
     * @param <L> Type of left-side value, for the created object's type signature.
     *            This type has no default because no instance can be provided for it. Thus,
     *            the left side type needs to be given by the caller.
     *
     * @param <R> Type of right-side value
     */
    static <L, R> Either<L, R> right(R right) {
        // Null is accepted, and a Right holding null still reports isRight().
        return new Right<>(right);
    }

    /**
     * Internal data type class filled with values on the left side of the {@code Either} protocol.
     * The class needs to be declared public in order for consumers to be able to use it inside of
     * match-switch blocks. However, users are encouraged to use only the {@link Either#left(Object)}
     * factory method to create instances of this type.
     *
     * @param left Value on the left side of the {@code Either} instance
     *
     * @param <L> Left-side value type
     *
     * @param <R> Right-side value type (for type signature, no value will be present on the right side)
     */
    public record Left<L, R>(L left) implements Either<L, R> {

        @Override
        public <U> Either<L, U> flatMap(Function<? super R, ? extends Either<L, U>> mapping) {
            // A new Left instead of this, because the right type changes to U. The left value is
            // carried over unchanged and mapping is never called.
            return new Left<>(this.left);
        }

        @Override
        public <U> Either<U, R> flatMapLeft(Function<? super L, ? extends Either<U, R>> mapping) {
            // The mapping's result is returned as is, so it may switch this value to the right
            // side.
            return mapping.apply(this.left);
        }

        @Override
        public <U> U fold(Function<? super L, ? extends U> whenLeft, Function<? super R, ? extends U> whenRight) {
            // Only whenLeft is applied; whenRight is never called or checked for null.
            return whenLeft.apply(this.left);
        }

        @Override
        public void ifLeft(Consumer<? super L> action) {
            action.accept(this.left);
        }

        @Override
        public void ifRight(Consumer<? super R> action) {}

        @Override
        public boolean isLeft() {
            return true;
        }

        @Override
        public boolean isRight() {
            return false;
        }

        @Override
        public <U> Either<L, U> map(Function<? super R, ? extends U> mapping) {
            // A new instance is needed for the changed right type; mapping is never called.
            return new Left<>(this.left);
        }

        @Override
        public <U> Either<U, R> mapLeft(Function<? super L, ? extends U> mapping) {
            // The mapped value stays on the left even if mapping returns null.
            return Either.left(mapping.apply(this.left));
        }

        @Override
        public R orElse(R other) {
            // The left value is ignored, and other is returned even when it is null.
            return other;
        }

        @Override
        public R orElseGet(Function<? super L, ? extends R> mapping) {
            // The fallback is computed from the left value on each call.
            return mapping.apply(this.left);
        }

        @Override
        public <X extends Throwable> R orElseThrow(Function<? super L, ? extends X> exceptionMapping) throws X {
            // If exceptionMapping returns null, the throw statement itself raises
            // NullPointerException.
            throw exceptionMapping.apply(this.left);
        }

        @Override
        public <X extends Throwable> R orElseThrow(Supplier<? extends X> exceptionSupply) throws X {
            // The supplier is called only on this side; Right never invokes it.
            throw exceptionSupply.get();
        }

        @Override
        public Stream<R> stream() {
            return Stream.empty();
        }

        @Override
        public Stream<L> streamLeft() {
            // Always one element, even a null left. toOptionalLeft gives empty in that case.
            return Stream.of(this.left);
        }

        @Override
        public Either<R, L> swap() {
            // The value is kept and only moves sides; a null left becomes a Right holding null.
            return Either.right(this.left);
        }

        @Override
        public Optional<R> toOptional() {
            return Optional.empty();
        }

        @Override
        public Optional<L> toOptionalLeft() {
            // ofNullable, so a Left holding null gives an empty Optional, matching the interface
            // contract.
            return Optional.ofNullable(this.left);
        }
    }

    /**
     * Internal data type class filled with values on the right side of the {@code Either} protocol.
     * The class needs to be declared public in order for consumers to be able to use it inside of
     * match-switch blocks. However, users are encouraged to use only the {@link Either#right(Object)}
     * factory method to create instances of this type.
     *
     * @param right Value on the right side of the {@code Either} instance
     *
     * @param <L> Left-side value type (for type signature, no value will be present on the left side)
     *
     * @param <R> Right-side value type
     */
    public record Right<L, R>(R right) implements Either<L, R> {

        @Override
        public <U> Either<L, U> flatMap(Function<? super R, ? extends Either<L, U>> mapping) {
            // The mapping's result is returned directly, so it decides whether the outcome is Left
            // or Right.
            return mapping.apply(this.right);
        }

        @Override
        public <U> Either<U, R> flatMapLeft(Function<? super L, ? extends Either<U, R>> mapping) {
            // A new Right carries the same value under the changed left type; mapping is never
            // called.
            return new Right<>(this.right);
        }

        @Override
        public <U> U fold(Function<? super L, ? extends U> whenLeft, Function<? super R, ? extends U> whenRight) {
            // Only whenRight is applied; whenLeft is never called or checked for null.
            return whenRight.apply(this.right);
        }

        @Override
        public void ifLeft(Consumer<? super L> action) {}

        @Override
        public void ifRight(Consumer<? super R> action) {
            action.accept(this.right);
        }

        @Override
        public boolean isLeft() {
            return false;
        }

        @Override
        public boolean isRight() {
            return true;
        }

        @Override
        public <U> Either<L, U> map(Function<? super R, ? extends U> mapping) {
            // A null result from mapping still yields a Right holding null, not a Left.
            return new Right<>(mapping.apply(this.right));
        }

        @Override
        public <U> Either<U, R> mapLeft(Function<? super L, ? extends U> mapping) {
            // A new instance is needed for the changed left type; mapping is never called.
            return new Right<>(this.right);
        }

        @Override
        public R orElse(R other) {
            // other is ignored, even when the stored right value is null.
            return this.right;
        }

        @Override
        public R orElseGet(Function<? super L, ? extends R> mapping) {
            // mapping is never called on this side.
            return this.right;
        }

        @Override
        public <X extends Throwable> R orElseThrow(Function<? super L, ? extends X> exceptionMapping) throws X {
            // exceptionMapping is never called, so nothing is thrown on this side.
            return this.right;
        }

        @Override
        public <X extends Throwable> R orElseThrow(Supplier<? extends X> exceptionSupply) throws X {
            // exceptionSupply is never called on this side.
            return this.right;
        }

        @Override
        public Stream<R> stream() {
            // Always one element, even a null right. toOptional gives empty in that case.
            return Stream.of(this.right);
        }

        @Override
        public Stream<L> streamLeft() {
            return Stream.empty();
        }

        @Override
        public Either<R, L> swap() {
            // The value is kept and only moves sides; a null right becomes a Left holding null.
            return Either.left(this.right);
        }

        @Override
        public Optional<R> toOptional() {
            // ofNullable, so a Right holding null gives an empty Optional, matching the interface
            // contract.
            return Optional.ofNullable(this.right);
        }

        @Override
        public Optional<L> toOptionalLeft() {
            return Optional.empty();
        }
    }

}
