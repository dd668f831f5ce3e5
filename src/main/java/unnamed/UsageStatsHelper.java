package unnamed;
public class UsageStatsHelper {
}
