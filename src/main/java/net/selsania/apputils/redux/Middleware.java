/*
 * Defines the middleware contract for stores and builds an enhancer that chains middleware around
 * a store's dispatch. Each middleware receives an Api that reads state from the underlying store
 * and dispatches through the finished chain. It returns a wrapper that turns the next dispatch
 * function into a new one. A second factory makes middleware that runs the rest of the chain on a
 * given executor.
 */
package net.selsania.apputils.redux;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Middleware for actions.
 * 
 * @param <S> type of the state
 * @param <A> type of the action
 */
@FunctionalInterface
public interface Middleware<S, A>
{
    /**
     * Both methods are read on each use, so dispatch() reflects the chain as it stands when
     * called.
     */
    public interface Api<S, A>
    {
        Function<A, Object> dispatch();

        Supplier<S> getState();
    }

    /**
     * Gets the Api once when the enhancer builds the store, and returns a function from the next
     * dispatch to this middleware's dispatch.
     */
    Function<Function<A, Object>, Function<A, Object>> apply(Api<S, A> api);

    /**
     * Create a new {@link Store.Enhancer enhancer} that applies middleware by composing their results.
     * 
     * @param <S> type of the state
     * @param <A> type of the action
     * @param middlewares middleware to compose
     * @return created {@link Store.Enhancer enhancer}
     */
    @SafeVarargs
    @SuppressWarnings("null")
    public static <S, A> Store.Enhancer<Store<S, A>, S, A> applyMiddleware(final Middleware<S, A>... middlewares)
    {
        // Unlike a plain Store.Enhancer, this one passes reducer and state straight through and
        // only replaces dispatch.
        return createStore -> (reducer, preloadedState) ->
                {
                    final Store<S, A> store = createStore.apply(reducer, preloadedState);
                    // Holds a placeholder until the chain exists, so a middleware that dispatches
                    // during apply fails. One that keeps the function returned by dispatch()
                    // during apply keeps this placeholder for good.
                    final AtomicReference<Function<A, Object>> dispatchRef = new AtomicReference<>(action ->
                                                                                                   {
                                                                                                       throw new IllegalStateException(
                                                                                                               "Dispatching while constructing your middleware is not allowed. Other middleware would not be applied to this dispatch.");
                                                                                                   });
                    // getState always reads the inner store, so middleware sees state without
                    // going through the chain.
                    final Api<S, A> middlewareApi = new Api<S, A>()
                    {
                        @Override
                        public Function<A, Object> dispatch()
                        {
                            return dispatchRef.get();
                        }

                        @Override
                        public Supplier<S> getState()
                        {
                            return store::getState;
                        }
                    };

                    // Function::compose makes the first middleware outermost: for [m1, m2]
                    // dispatch becomes m1(m2(store::dispatch)), so m1 sees each action first. An
                    // empty array leaves store::dispatch unchanged.
                    final Function<A, Object> newDispatch =
                            Stream.of(middlewares).map(middleware -> middleware.apply(middlewareApi))
                                  .reduce(Function::compose)
                                  .map(d -> d.apply(store::dispatch))
                                  .orElse(store::dispatch);

                    // From now on, Api.dispatch() returns the full chain, so middleware
                    // re-dispatching goes back through all of it.
                    dispatchRef.set(newDispatch);

                    return new Store<S, A>()
                    {
                        @Override
                        public Object dispatch(final A action)
                        {
                            // Subscribers and state come from the inner store; only dispatch goes
                            // through the chain.
                            return newDispatch.apply(action);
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

    /**
     * isInExecutor decides whether the current thread is already in the executor. That check lets
     * nested dispatches run inline, so a single-thread executor is not left waiting on itself.
     */
    @SuppressWarnings("null")
    public static <S, A> Middleware<S, A> createDispatchInExecutorMiddleware(final Executor executor, final Predicate<Thread> isInExecutor)
    {
        return store -> next -> action ->
                {
                    try
                    {
                        // join blocks the caller until the executor finishes. A failure there
                        // arrives as a CompletionException, which the catch below also returns.
                        return isInExecutor.test(Thread.currentThread()) ?
                                next.apply(action) :
                                CompletableFuture.supplyAsync(() -> next.apply(action), executor).join();

                    }
                    catch(final RuntimeException e)
                    {
                        /*
                         * Return the exception instead of throwing it to not represent a dispatch error as a client error.
                         */
                        return e;
                    }
                };
    }
}
