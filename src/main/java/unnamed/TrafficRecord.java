package unnamed;

/**
 * An app's traffic row for the daily report, with the icon address to show beside it.
 */
public class TrafficRecord extends AppTrafficRecord {
    public String iconUrl;
}
