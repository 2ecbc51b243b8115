/*
 * Tests the redux-style Store: reducers combined in order, subscribers told of each dispatch until
 * unsubscribed, middleware order, dispatching on an executor with the reducer's exception
 * returned, thunk middleware with and without an extra argument, and closeable stores. LENGTH adds
 * the length of each String action to an Integer state and leaves the state as it is for any other
 * action.
 */
package net.selsania.apputils.redux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class StoreTest {
    private static final Reducer<Integer, Object> LENGTH = (state, action) ->
        action instanceof String text ? state + text.length() : state;

    @Test
    void reducesInOrderAndNotifiesSubscribersUntilUnsubscribed() {
        final Reducer<Integer, String> add = (state, action) -> state + action.length();
        final Reducer<Integer, String> twice = (state, action) -> state * 2;
        // reduceReducers applies them left to right. From 1, "ab" gives 3, doubling gives 6, and
        // "ab" again gives 8, the (1 + 2) * 2 + 2 below. dispatch returns the action it was given.
        final var store = Store.<Integer, String>createStore(Reducer.reduceReducers(add, twice, add), 1);
        final var calls = new AtomicInteger();
        final var subscription = store.subscribe(calls::incrementAndGet);

        assertEquals("ab", store.dispatch("ab"));
        assertEquals((1 + 2) * 2 + 2, store.getState());
        // One dispatch gives one notification.
        assertEquals(1, calls.get());

        subscription.unsubscribe();
        store.dispatch("a");
        assertEquals(1, calls.get());
        // andThen keeps the same order: 3 plus the length 2 is 5, doubled is 10.
        assertEquals(10, add.andThen(twice).apply(3, "ab"));
    }

    @Test
    void middlewareSeesActionsInOrder() {
        final List<String> seen = new ArrayList<>();
        final Middleware<Integer, Object> first = api -> next -> action -> {
            seen.add("first " + action);
            return next.apply(action);
        };
        final Middleware<Integer, Object> second = api -> next -> action -> {
            seen.add("second " + action + " at " + api.getState().get());
            return next.apply(action);
        };
        final var store = Store.createStore(LENGTH, 0, Middleware.applyMiddleware(first, second));

        store.dispatch("abc");
        // The middleware listed first sees the action first. The second reads 0 because it runs
        // before the reducer.
        assertEquals(List.of("first abc", "second abc at 0"), seen);
        assertEquals(3, store.getState());

        // Dispatching while the middleware chain is still being built makes createStore throw
        // IllegalStateException.
        final Middleware<Integer, Object> eager = api -> {
            api.dispatch().apply("too early");
            return next -> next;
        };
        assertThrows(IllegalStateException.class, () -> Store.createStore(LENGTH, 0, Middleware.applyMiddleware(eager)));
    }

    @Test
    void dispatchesOnTheExecutorAndReturnsTheReducersException() throws Exception {
        final var executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "store"));
        final var reducerThread = new AtomicReference<String>();
        final var boom = new IllegalStateException("boom");
        final Reducer<Integer, Object> reducer = (state, action) -> {
            reducerThread.set(Thread.currentThread().getName());
            if ("fail".equals(action)) {
                throw boom;
            }
            return state + 1;
        };
        try {
            // The predicate names the thread that dispatches inline. Here the reducer ran on
            // "store" both for a dispatch from the test thread and for one made on the executor.
            final var store = Store.createStore(reducer, 0, Middleware.applyMiddleware(
                Middleware.createDispatchInExecutorMiddleware(executor, t -> t.getName().equals("store"))));

            store.dispatch("go");
            assertEquals("store", reducerThread.get());
            assertEquals("inline", executor.submit(() -> store.dispatch("inline")).get());
            // Two dispatches succeeded, each adding one to the initial 0.
            assertEquals(2, store.getState());

            // The reducer's exception is not thrown to the caller. dispatch returns it wrapped in
            // a CompletionException whose cause is the same instance.
            final var result = assertInstanceOf(CompletionException.class, store.dispatch("fail"));
            assertSame(boom, result.getCause());
        } finally {
            executor.shutdown();
        }
    }

    @Test
    void thunksDispatchAndReadTheState() {
        final var store = Store.createStore(LENGTH, 0, Middleware.applyMiddleware(Thunk.<Integer, Object>createThunkMiddleware()));
        final Thunk<Integer, Object> thunk = (dispatch, getState) -> {
            // Dispatching "ab" adds 2. The thunk then returns the state it reads, and the store's
            // dispatch returns that result.
            dispatch.apply("ab");
            return getState.get();
        };
        assertEquals(2, store.dispatch(thunk));

        final var withExtra = Store.createStore(LENGTH, 0,
            Middleware.applyMiddleware(Thunk.WithExtraArgument.<Integer, Object, String>createThunkMiddleware("xyz")));
        final Thunk.WithExtraArgument<Integer, Object, String> extraThunk = (dispatch, getState, extra) -> {
            dispatch.apply(extra);
            return getState.get();
        };
        // The extra argument "xyz" adds 3. A plain Thunk on the same store then adds 2, giving 5.
        assertEquals(3, withExtra.dispatch(extraThunk));
        assertEquals(5, withExtra.dispatch(thunk));
    }

    @Test
    void closingTheStoreClosesTheResource() throws IOException {
        final var closed = new AtomicBoolean();
        // closeableWith makes createStore return a store whose close runs the given action. The
        // state can still be read after closing.
        final CloseableStore<Integer, Object, IOException> store =
            Store.createStore(LENGTH, 0, CloseableStore.<Integer, Object, IOException>closeableWith(() -> closed.set(true)));
        store.dispatch("a");
        store.close();
        assertTrue(closed.get());
        assertEquals(1, store.getState());

        final CloseableStore<Integer, Object, IOException> failing = Store.createStore(LENGTH, 0,
            CloseableStore.<Integer, Object, IOException>closeableWith(() -> {
                throw new IOException("cannot close");
            }));
        // close passes the checked exception from the close action to the caller unchanged.
        assertEquals("cannot close", assertThrows(IOException.class, failing::close).getMessage());
    }
}
