package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic records split into system apps (primaryItems, with their summed bytes in totalBytes)
 * and user apps (detailItems).
 */
public class MonthlyFlowData {
    public final List<AppTrafficRecord> primaryItems = new ArrayList<>();
    public final List<AppTrafficRecord> detailItems = new ArrayList<>();
    /**
     * Starts at 0. Both lists start empty; a caller fills them.
     */
    public long totalBytes;
}
