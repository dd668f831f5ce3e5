/*
 * Callback contract: implementers receive events of type T through onEventMainThread.
 */
package unnamed;

public interface MainThreadSubscriber<T> {

    public void onEventMainThread(T event);
}
