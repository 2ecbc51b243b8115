package net.selsania.apputils.redux;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jspecify.annotations.NonNull;

/**
 * Store for the state of an application including its methods to modify it.
 * 
 * @param <S> type of the state
 * @param <A> type of the action
 */
public interface Store<S, A>
{
    @FunctionalInterface
    public interface Creator<T extends Store<S, A>, S, A> extends BiFunction<Reducer<S, A>, S, T>
    {
        @Override
        T apply(Reducer<S, A> reducer, S preloadedState);
    }

    @FunctionalInterface
    public interface Enhancer<T extends Store<S, A>, S, A> extends Function<Creator<?, S, A>, Creator<T, S, A>>
    {
        @Override
        Creator<T, S, A> apply(Creator<?, S, A> createStore);
    }

    /**
     * Registration of a callback to {@link Store#subscribe(Runnable) subscribe} to state changes.
     */
    @FunctionalInterface
    public interface Subscription
    {
        /**
         * Remove the callback for state changes.
         */
        @HasSideEffects
        void unsubscribe();
    }

    /**
     * <p>
     * Dispatch a dispatchable action to change the state of application or produce side effects.
     * </p>
     * <p>
     * The store may apply {@link Middleware} to apply transformations. Your actions might pass through translations, data formatting and side-effects.
     * </p>
     * 
     * @param action action to dispatch
     * @return the dispatched action after applying the middleware to transform it or an instance of {@link Throwable} that represents an error during dispatch
     */
    @HasSideEffects
    Object dispatch(A action);

    /**
     * @return the current state of the application
     */
    @HasSideEffects
    S getState();

    /**
     * Add a change listener. It will be called any time an action is dispatched, and some part of the state tree may potentially have changed. You may then call getState() to read the current state.
     * 
     * @param subscriber callback that shall be invoked with each dispatch
     * @return a {@link Store.Subscription subscription} that can be used to remove its callback again
     */
    @HasSideEffects
    Subscription subscribe(Runnable subscriber);

    /**
     * Create a {@link Store store} to dispatch actions and modify the state with {@link Reducer reducers}.
     * 
     * @param <S> type of the state
     * @param <A> type of the action
     * @param reducer reducer to dispatch actions to create new state
     * @param preloadedState the {@link Store store} should initially be in
     * @return {@link Store store} to modify state with actions
     */
    public static <S, @NonNull A> Store<S, A> createStore(final Reducer<S, ? super A> reducer, final S preloadedState)
    {
        return new Store<S, A>()
        {
            // The state is held atomically so that concurrent dispatch and getState see whole
            // state values.
            private final AtomicReference<S> state = new AtomicReference<>(preloadedState);
            private final Collection<Runnable> subscribers = new ConcurrentLinkedDeque<>();

            @Override
            @HasSideEffects
            public Object dispatch(final A action)
            {
                // updateAndGet may run the reducer more than once when threads contend, so
                // reducers must not have side effects.
                this.state.updateAndGet(current -> reducer.apply(current, action));
                // Every subscriber runs after every dispatch, even when the state did not change.
                // Iteration is weakly consistent, so subscribing or unsubscribing during
                // notification does not throw.
                this.subscribers.forEach(Runnable::run);

                // Returns the action unchanged. Middleware placed in front may return something
                // else.
                return action;
            }

            @Override
            @HasSideEffects
            public S getState()
            {
                return this.state.get();
            }

            @Override
            @HasSideEffects
            public Subscription subscribe(final Runnable subscriber)
            {
                // Duplicates are kept. Subscribing the same Runnable twice adds two entries, and
                // each subscription removes one of them.
                this.subscribers.add(subscriber);

                return new Subscription()
                {
                    private final AtomicBoolean subscribed = new AtomicBoolean(true);

                    @Override
                    @HasSideEffects
                    public void unsubscribe()
                    {
                        // Only the first unsubscribe removes an entry. Later calls do nothing, so
                        // they cannot remove an entry that belongs to another subscription of the
                        // same Runnable.
                        if(this.subscribed.compareAndSet(true, false))
                        {
                            subscribers.remove(subscriber);
                        }
                    }
                };
            }
        };
    }

    @SuppressWarnings("null")
    public static <T extends Store<S, A>, S, A> T createStore(final Reducer<S, A> reducer,
                                                             final S preloadedState,
                                                             final Function<Creator<?, S, A>, Creator<T, S, A>> enhancer)
    {
        @SuppressWarnings("unchecked")
        final Creator<Store<S, A>, S, A> creator = Store::createStore;
        // The enhancer wraps the base creator, and the result is invoked once to build the store.
        return enhancer.apply(creator).apply(reducer, preloadedState);
    }
}
