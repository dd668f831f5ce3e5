package unnamed;

/**
 * A 101 statistics record built by the screens that report ad and function events.
 */
public class ReportEvent extends Statistics101Bean {

    /**
     * Each call returns a new instance, so records are never shared between reports.
     */
    public static ReportEvent create() {
        return new ReportEvent();
    }
}
