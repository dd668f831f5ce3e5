package unnamed;

/**
 * Drops repeated clicks on a view id, either app-wide through the static checks or per owner
 * through an instance.
 */
public class ClickFilter {

    /**
     * Shared app-wide: a click on one screen blocks the same id on another screen for 500 ms.
     */
    private static final ClickDebouncer SHARED = new ClickDebouncer();
    private final ClickDebouncer debouncer = new ClickDebouncer();

    public static boolean isFastClick(int id) {
        return SHARED.isFastClick(id);
    }

    public boolean filter(int id) {
        return debouncer.isFastClick(id);
    }

    /**
     * Same check as filter; both share one record, so either call counts as the accepted click.
     */
    public boolean isRepeatClick(int id) {
        return debouncer.isFastClick(id);
    }
}
