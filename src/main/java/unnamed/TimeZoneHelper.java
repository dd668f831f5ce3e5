/*
 * Returns the default zone's short standard-time name, even during daylight time, or an empty
 * string if the lookup throws.
 */
package unnamed;

import java.util.TimeZone;

public class TimeZoneHelper {
    public static String getTimeZoneName() {
        String timezone = "";
        try {
            TimeZone tz = TimeZone.getDefault();
            timezone = tz.getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
        }
        return timezone;
    }
}
