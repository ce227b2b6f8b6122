package app.coroutines;

/**
 * Base of CoroutineIntrinsics; declares no members.
 */
abstract class CoroutineBase {
}
