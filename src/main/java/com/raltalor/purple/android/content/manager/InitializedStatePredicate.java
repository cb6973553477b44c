/*
 * Filters initialization states, letting only INITIALIZED through; test casts its argument, so a
 * value of another type throws ClassCastException, while null simply yields false.
 */
package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.content.InitializationState;
import io.reactivex.functions.Predicate;

final
class InitializedStatePredicate<T> implements Predicate
{
    public static final InitializedStatePredicate INSTANCE = new InitializedStatePredicate<>();

    @Override public boolean test(Object o)
    {
        return this.isInitialized((InitializationState)o);
    }

    public final boolean isInitialized(InitializationState state)
    {
        return state == InitializationState.INITIALIZED;
    }
}
