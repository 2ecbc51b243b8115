package net.selsania.util;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.selsania.apputils.redux.HasSideEffects;

/**
 * An effectful computation that produces a result of the given type.
 */
@FunctionalInterface
public interface Effect<T> {

    /**
     * Sequences this effectful operation ahead of the given other one.
     *
     * @return A merged effect that executes both effects, this one first and the other one second.
     *
     * @param other The second effect, to be executed after this one
     *
     * @param <U> The result type of the resulting new effect
     */
    default <U> Effect<U> andThen(Effect<U> other) {
        // A null other fails when the effects are composed, not later when they are performed.
        Objects.requireNonNull(other);
        // The result of this effect is discarded; other runs only after this one has returned.
        return flatMap((t) -> other);
    }

    /**
     * Maps the result of this effect to another effect to be executed, too.
     *
     * @return A new effect that will flat-map the result of this effect to a new one
     *
     * @param mapping The mapping that, given the result of this effect, will produce an effect to be executed next
     *
     * @param <U> The result type of the new effect
     */
    default <U> Effect<U> flatMap(Function<? super T, ? extends Effect<U>> mapping) {
        Objects.requireNonNull(mapping);
        // Nothing runs until the returned effect is performed. Each perform reruns this effect and
        // calls mapping again.
        return () -> {
            final T result = this.perform();
            final Effect<U> subsequentEffect = mapping.apply(result);
            // If mapping returned null, this line throws NullPointerException at perform time.
            return subsequentEffect.perform();
        };
    }

    /**
     * Passes the result of this effect to a consumer.
     *
     * @return A new effect that will execute this effect and hand its result to the given consumer
     *
     * @param mapping A consumer that will process or log the result of this effect
     */
    default Effect<Void> map(Consumer<? super T> mapping) {
        Objects.requireNonNull(mapping);
        // The consumer's effect yields Void, so the combined result is always null.
        return flatMap((t) -> () -> {
            mapping.accept(t);
            return null;
        });
    }

    /**
     * Maps the result of this effectful computation.
     *
     * @return A new effect that applies a mapping function to the result of this effect
     *
     * @param mapping The function to transform the result of this effect
     *
     * @param <U> The result type of the new computation
     */
    default <U> Effect<U> map(Function<? super T, ? extends U> mapping) {
        Objects.requireNonNull(mapping);
        return flatMap((t) -> () -> mapping.apply(t));
    }

    /**
     * Maps the result of this effectful computation to a pure supplier.
     *
     * @return A new effect that will flat-map this effect's result to a new supplier
     *
     * @param mapping The mapping to transform the result of this effect
     *
     * @param <U> The result type of the new computation
     */
    default <U> Effect<U> map(Supplier<? extends U> mapping) {
        Objects.requireNonNull(mapping);
        // This effect's result is ignored; the supplier is read only after this effect has run.
        return flatMap((t) -> mapping::get);
    }

    /**
     * Executes this effect and returns its result.
     *
     * @return Result of the effectful computation
     */
    @HasSideEffects
    T perform();

    /**
     * Transforms this effectful operation using an arbitrary function.
     *
     * @return Result of the transformation function
     *
     * @param transformation The function that transforms the current functional operation into an object of the
     *                       desired type
     *
     * @param <R> The result type of the transformation function
     */
    default <R> R transform(Function<? super Effect<T>, ? extends R> transformation) {
        // Applied at once with this effect itself; nothing is performed here.
        return transformation.apply(this);
    }

    /**
     * Annotates this effect with a description string.
     *
     * @return An effect based on this one, with the new description
     *
     * @param description Associated effect description
     */
    default Effect<T> withDescription(String description) {
        return withDescription(() -> description);
    }

    /**
     * Annotates this effect with a description string source.
     *
     * @return An effect based on this one, with the new description
     *
     * @param descriptionSource Associated effect description
     */
    default Effect<T> withDescription(Supplier<String> descriptionSource) {
        Objects.requireNonNull(descriptionSource);
        final Effect<T> base = this;
        // An anonymous class instead of a lambda, so that toString can be overridden. The
        // description supplier is called on every toString, not at creation.
        return new Effect<T>() {
            @Override
            @HasSideEffects
            public T perform() {
                return base.perform();
            }

            @Override
            public String toString() {
                return descriptionSource.get();
            }
        };
    }

    /**
     * Creates an empty effectful operation.
     *
     * @return An effect that, when executed, does not do anything
     */
    static Effect<Object> none() {
        // Performing this always yields null.
        return () -> null;
    }

    /**
     * Sequences multiple effects such that they will be executed in the given order.
     *
     * @return The execution of all blocks, but sequenced using {@link Effect#andThen} into a single effect
     *
     * @param effects The sequence of effects to execute, the first one to be executed first, the last as last
     *
     * @see #andThen(Effect)
     */
    @SafeVarargs
    static Effect<?> sequence(Effect<?>... effects) {
        // A left fold: for a, b, c it builds (a.andThen(b)).andThen(c), so a runs first and c's
        // result is returned. An empty array gives none(), and any null element makes this call
        // throw.
        return Stream.of(effects).reduce(Effect::andThen).orElseGet(Effect::none);
    }

    /**
     * Creates a pure effectful operation that returns the given value.
     *
     * @return An effect that, when evaluated, only returns a value without any further effectful behavior.
     *
     * @param value Value to return
     */
    static <T> Effect<T> value(T value) {
        // The value is captured now, and the same reference is returned on every perform.
        return () -> value;
    }
}
