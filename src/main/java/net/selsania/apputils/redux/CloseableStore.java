package net.selsania.apputils.redux;

import java.util.Objects;

/**
 * {@link Store store} that needs to be {@link AutoCloseable closeable}.
 */
public interface CloseableStore<S, A, E extends Exception> extends Store<S, A>, AutoCloseable
{
    @Override
    void close() throws E;

    /**
     * Creates an {@link Store.Enhancer} that adds a callback to a closable. The closable will be closed when the {@code CloseableStore} is closed.
     * 
     * @param <S> type of the state
     * @param <A> type of the action
     * @param <E> type of the thrown exception
     * @param closing {@link AutoCloseable} to add as callback
     * @return {@link Store.Enhancer enhancer} that creates a new {@code CloseableStore}
     */
    @SuppressWarnings("null")
    public static <S, A, E extends Exception> Store.Enhancer<CloseableStore<S, A, E>, S, A> closeableWith(final AutoCloseable closing)
    {
        // A null closing fails here, when the enhancer is created, and not later at close.
        Objects.requireNonNull(closing);

        return createStore ->
                (reducer, preloadedState) ->
                {
                    // The wrapped store is built once for each call of the returned creator. Each
                    // such store closes the same closing.
                    final Store<S, A> store = createStore.apply(reducer, preloadedState);

                    return new CloseableStore<S, A, E>()
                            {
                                @Override
                                public void close() throws E
                                {
                                    try
                                    {
                                        // Only closing is closed. The wrapped store has nothing to
                                        // close and stays usable.
                                        closing.close();
                                    }
                                    catch(final Exception e)
                                    {
                                        // The cast is unchecked under erasure, so whatever
                                        // Exception closing throws is rethrown unchanged, whatever
                                        // E is.
                                        @SuppressWarnings("unchecked")
                                        final var casted = (E)e;
                                        throw casted;
                                    }
                                }

                                @Override
                                public Object dispatch(final A action)
                                {
                                    return store.dispatch(action);
                                }

                                @Override
                                @HasSideEffects
                                public S getState()
                                {
                                    return store.getState();
                                }

                                @Override
                                public Subscription subscribe(final Runnable listener)
                                {
                                    return store.subscribe(listener);
                                }
                            };
                };
    }
}
