package unnamed;

/**
 * A MainThreadSubscriber under the name some callers use.
 */
public interface EventSubscriber<T> extends MainThreadSubscriber<T> {
}
