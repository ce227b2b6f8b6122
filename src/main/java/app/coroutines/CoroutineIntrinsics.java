/*
 * Static accessor returning the Kotlin coroutine marker that signals a suspended call.
 */
package app.coroutines;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

abstract class CoroutineIntrinsics extends CoroutineBase {
    public static Object getCOROUTINE_SUSPENDED() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
