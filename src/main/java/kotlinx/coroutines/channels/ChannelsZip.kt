package kotlinx.coroutines.channels

internal suspend fun <E, F, R>  ProducerScope<R>.`zip$2`(
        thisZip: ReceiveChannel<E>,
        other: ReceiveChannel<F>,
        transform: (E, F) -> R
) {
    val otherIterator = other.iterator()
    var cause: Throwable? = null
    try {
        for (a in thisZip) {
            // an element without a pair in the other channel is skipped, the loop goes on
            if (!otherIterator.hasNext()) continue
            send(transform(a, otherIterator.next()))
        }
    } catch (e: Throwable) {
        // Saved before rethrowing so the finally block can pass it on.
        cause = e
        throw e
    } finally {
        // Runs on success and on failure. The cause is null unless the loop threw, so thisZip is
        // consumed either way.
        thisZip.cancelConsumed(cause)
    }
}
