/*
 * Starts a new session as soon as the object is built and launches that session's background work
 * as a coroutine. The constructor records the start time from the monotonic elapsed-realtime clock
 * and then calls startSession. Only after that does it create the SessionTimer, so the timer is
 * built while the shared SessionState already holds a session. startSession bumps the state
 * counter, picks an id, stores a new Session in the state and hands a SessionTask to a coroutine
 * whose context is built from the injected scope.
 */
package app.session;

import android.os.SystemClock;

import app.clock.Clock;

import app.coroutines.CloseContinuation;
import app.coroutines.CoroutineContext;
import app.coroutines.CoroutineContexts;
import app.coroutines.CoroutineId;
import app.coroutines.DebugMode;
import app.coroutines.DispatchedCoroutine;
import app.coroutines.Dispatchers;
import app.coroutines.JobImpl;
import app.coroutines.JobKey;

import app.coroutines.context.ContinuationInterceptor;
import app.coroutines.context.CoroutineContextBase;
import app.coroutines.context.CoroutineDefaults;

import messages.MessageHolder;

import request.RequestInfo;

import app.time.TimeUnitWrapper;
import app.time.convert.Durations;

import kotlinx.coroutines.scheduling.DefaultScheduler;

/**
 * 新規のセッションを開始し、セッション情報を更新する
 */
public final class SessionStarter {
    /**
     * Read from elapsedRealtime, so wall-clock changes do not affect it; the millisecond count is
     * converted by Durations into its long form.
     */
    public long startTime;
    public final RequestInfo store;
    public final CoroutineContext scope;
    public final MessageHolder prefs;
    public final Clock clock;
    public final SessionState state;
    public final SessionTimer listener;

    public SessionStarter(RequestInfo store, CoroutineContext scope, MessageHolder prefs, Clock clock, SessionState state) {
        this.store = store;
        this.scope = scope;
        this.prefs = prefs;
        this.clock = clock;
        this.state = state;

        // 現在時刻取得
        startTime = Durations.toDurationLong(SystemClock.elapsedRealtime(), TimeUnitWrapper.MILLISECONDS);

        // セッション開始
        startSession();

        this.listener = new SessionTimer(this);
    }

    public final void startSession() {
        // The counter is incremented before the id is chosen, so the test below sees the new value
        // and picks defaultId only when that value is exactly 0.
        state.counter++;

        // 最初の起動はid標準搭載
        String nextId = (state.counter == 0) ? state.defaultId : state.newId();
        // The start stamp is wall-clock milliseconds times 1000, i.e. microseconds: 2,500 ms gives
        // 2,500,000.
        final Session currSession = new Session(
                nextId,
                state.defaultId,
                state.counter,
                System.currentTimeMillis() * 1000L);

        // セッション情報更新
        state.session = currSession;

        final SessionTask task = new SessionTask(this, currSession, null);

        // A fresh JobImpl is added only when the scope has no Job element, which gives the
        // coroutine a parent job; an existing job is reused as it is.
        CoroutineContextBase vScope = scope.get(JobKey.KEY) != null ? scope : scope.plus(new JobImpl(null));
        CoroutineContextBase vContext = CoroutineContexts.newCoroutineContext(vScope, CoroutineDefaults.EMPTY, true);

        // デバッグ時はコルーチンIDを付与
        CoroutineContextBase vDebugContext = vContext;
        if (DebugMode.enabled) {
            long coroutineId = DebugMode.coroutineIdCounter.incrementAndGet();
            vDebugContext = vContext.plus(new CoroutineId(coroutineId));
        }

        // The default dispatcher is added only when the context has no ContinuationInterceptor,
        // and the debug coroutine id, if one was added, is kept in either branch.
        DefaultScheduler dispatcher = Dispatchers.DEFAULT;
        CoroutineContextBase vFinalContext = vContext != dispatcher && vContext.get(ContinuationInterceptor.KEY) == null
                ? vDebugContext.plus(dispatcher)
                : vDebugContext;

        CloseContinuation vCoroutine = new DispatchedCoroutine(vFinalContext, true);
        vCoroutine.start(1, vCoroutine, task);
    }
}
