package net.selsania.util;

import java.io.Serializable;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * A {@code Pair} is a record of key/value pairs with a strict ordering such that the right value always follows the
 * left in a tuple.
 *
 * @param <L> Type of the left element
 * @param <R> Type of the right element
 *
 * @param left Left element of the pair
 * @param right Right element of the pair
 */
public record Pair<L, R>(L left, R right) implements Serializable {

    /**
     * Maps both members of this pair into a new instance.
     *
     * @return New {@code Pair} instance that allows the mapped result objects to have a type different than the
     *         original.
     *
     * @param leftMapping Mapping to apply on the pair's left element
     * @param rightMapping Mapping to apply on the pair's right element
     *
     * @param <M> Left element of the new pair, and result type of the left mapping
     * @param <S> Right element of the new pair, and result type of the right mapping
     */
    public <M, S> Pair<M, S> map(Function<L, M> leftMapping, Function<R, S> rightMapping) {
        // Both mappings run eagerly, left before right. If the left mapping throws, the right one
        // is never called.
        return new Pair<>(leftMapping.apply(this.left), rightMapping.apply(this.right));
    }

    /**
     * Transforms (or maps) this pair to another type of object.
     *
     * @return Return value of the transformation
     *
     * @param transformation Non-strict transformation from this {@code Pair} instance to some other type
     *
     * @param <T> Result type of the transformation
     */
    public <T> T transform(Function<? super Pair<? extends L, ? extends R>, ? extends T> transformation) {
        // Applied immediately to this pair; the components are not copied.
        return transformation.apply(this);
    }

    @Override
    public String toString() {
        // Replaces the record's default format. For example, Pair("a", 1) prints "a=1" and null
        // components print "null". The output is ambiguous if a component's own text contains '='.
        return this.left + "=" + this.right;
    }

    /**
     * Creates a stream collector that creates a {@code Pair} object.
     *
     * @return Stream collector
     *
     * @param leftDownstream Collector to combine values for the left pair member
     * @param rightDownstream Collector to combine values for the right pair member
     *
     * @param <T> Element type from the stream
     * @param <A> Intermediate accumulation type of the {@code leftDownstream} collector
     * @param <B> Intermediate accumulation type of the {@code rightDownstream} collector
     * @param <L> Return value type (left pair member) of the {@code leftDownstream} collector.
     *            This element of the {@code Pair} instances created by using the returned stream collector is
     *            built from the stream elements that the {@code leftDownstream} downstream collector receives.
     * @param <R> Return value type (right pair member) of the {@code rightDownstream} collector.
     *            This element of the {@code Pair} instances created by using the returned stream collector is
     *            built from the stream elements that the {@code rightDownstream} downstream collector receives.
     */
    public static <T, A, B, L, R> Collector<T, ?, Pair<L, R>> pairing(
            Collector<T, A, L> leftDownstream,
            Collector<T, B, R> rightDownstream
    ) {
        // Every element is fed to both collectors, and Pair::new merges their two results. On an
        // empty stream, counting() with toList() gives 0=[].
        return Collectors.teeing(leftDownstream, rightDownstream, Pair::new);
    }
}
