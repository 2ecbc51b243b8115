package net.selsania.apputils.redux;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Reducer to apply an action to the current state.
 * 
 * @param <S> type of the state
 * @param <A> type of the action
 */
@FunctionalInterface
public interface Reducer<S, A>
{
    /**
     * Create a new {@link Reducer reducer} which is equal to applying this reducer and then applying the given reducer.
     * 
     * @param after the reducer to apply next
     * @return a new {@link Reducer reducer}
     */
    @SuppressWarnings("null")
    default Reducer<S, A> andThen(final Reducer<S, ? super A> after)
    {
        Objects.requireNonNull(after);
        // after receives the state produced by this reducer together with the same action.
        return(state, action) -> after.apply(apply(state, action), action);
    }

    /**
     * @param state the state to modify
     * @param action the action to apply
     * @return the modified state
     */
    S apply(S state, A action);

    @SafeVarargs
    @SuppressWarnings("null")
    public static <S, A> Reducer<S, A> reduceReducers(final Reducer<S, A> first, final Reducer<S, A>... more)
    {
        // The stream always holds first, so orElse is never reached. Reducers run in argument
        // order: first, then each element of more.
        return Stream.concat(Stream.of(first), Stream.of(more)).reduce(Reducer::andThen).orElse(first);
    }
}
