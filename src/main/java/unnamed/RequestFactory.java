package unnamed;

/** Application-wide lifecycle of the image loader: a listener is started as soon as it is added. */
public class RequestFactory {

    /**
     * This class only calls onStart, so a listener is never stopped here.
     */
    public void addListener(Lifecycle listener) {
        listener.onStart();
    }
}
