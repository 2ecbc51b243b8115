package net.selsania.apputils.redux;

import java.util.function.Function;
import java.util.function.Supplier;

import org.jspecify.annotations.NonNull;

/**
 * Action that can be dispatched.
 * 
 * @param <S> type of the state
 * @param <A> type of the action
 */
@FunctionalInterface
public interface Thunk<S, A>
{
    /**
     * @param <S> type of the state
     * @param <A> type of the action
     * @param <E> type of the extra argument
     */
    public interface WithExtraArgument<S, A, E>
    {
        @SuppressWarnings("null")
        Object apply(Function<? super A, @NonNull ?> dispatch, Supplier<? extends S> getState, E extraArgument);

        /**
         * Make thunk actions dispatchable using {@link #apply(Function, Supplier)} when dispatched. It is necessary to apply additional information to run the action in this use case.
         * 
         * @param <S> type of the state
         * @param <A> type of the action
         * @param <E> type of the extra argument
         * @param extraArgument extra argument to apply while dispatching the thunk in addition to {@link #apply(Function, Supplier)} of {@link WithExtraArgument}.
         * @return dispatch logic as {@link Middleware}
         */
        public static <S, @NonNull A, E> Middleware<S, A> createThunkMiddleware(final E extraArgument)
        {
            return store -> next -> action ->
                    {
                        // WithExtraArgument is checked first, so an action that implements both
                        // interfaces gets the extra argument.
                        if(action instanceof WithExtraArgument)
                        {
                            @SuppressWarnings("unchecked")
                            final WithExtraArgument<S, A, E> thunk = (WithExtraArgument<S, A, E>)action;
                            // store.dispatch() is the full chain, so actions dispatched by the
                            // thunk pass through this middleware again. The thunk's result is
                            // returned and next is not called.
                            return thunk.apply(store.dispatch(), store.getState(), extraArgument);
                        }
                        else if(action instanceof Thunk)
                        {
                            @SuppressWarnings("unchecked")
                            final var thunk = (Thunk<S, A>)action;
                            // Plain thunks are handled as well, so this one middleware serves both
                            // kinds of action.
                            return thunk.apply(store.dispatch(), store.getState());
                        }
                        else
                        {
                            // Anything that is not a thunk continues to the next middleware and
                            // finally to the store.
                            return next.apply(action);
                        }
                    };
        }
    }

    /**
     * Perform the given action.
     * 
     * @param dispatch function to dispatch further actions after {@link Store#dispatch(Object) dispatching}.
     * @param getState function to get the current state from a {@link Store#getState() store}.
     * @return returned value of applying the action
     */
    @SuppressWarnings("null")
    Object apply(Function<? super A, @NonNull ?> dispatch, Supplier<? extends S> getState);

    /**
     * Make a thunk dispatchable using {@link #apply(Function, Supplier)} when dispatched.
     * 
     * @param <S> type of the state
     * @param <A> type of the action
     * @return dispatch logic as {@link Middleware}
     */
    public static <S, A> Middleware<S, A> createThunkMiddleware()
    {
        // Actions that only implement WithExtraArgument are not run here. They pass to next like
        // any other action.
        return store -> next -> action ->
                {
                    if(action instanceof Thunk)
                    {
                        @SuppressWarnings("unchecked")
                        final var thunk = (Thunk<S, A>)action;
                        // getState is passed as a supplier, so the thunk reads the current state
                        // each time it calls it, also after its own dispatches.
                        return thunk.apply(store.dispatch(), store.getState());
                    }
                    else
                    {
                        return next.apply(action);
                    }
                };
    }
}
