// Stand-in (stubs/) of a Cobblemon event: its subscribers, called in order when the host emits it.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private final List<Function1<T, Unit>> subscribers = new ArrayList<>();

    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        subscribers.add(handler);
    }

    public void emit(T event) {
        for (Function1<T, Unit> handler : subscribers) handler.invoke(event);
    }
}
