package unnamed;

import org.json.JSONObject;

/**
 * The record file of ShowRightGuard: which app holds the notification show right and whether it
 * has shown its notification.
 */
public class ShowRightRecord {
    private String packageName;
    private boolean notificationShown;

    /**
     * Returns null for null, empty or unreadable text.
     */
    public static ShowRightRecord parse(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ShowRightRecord record = new ShowRightRecord();
            // package_name is required; text without it parses as null.
            record.packageName = json.getString("package_name");
            // A missing notification_shown reads as false.
            record.notificationShown = json.optBoolean("notification_shown");
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    public String serialize() throws Exception {
        // JSONObject.put with a null value leaves the key out, so a record without a package name
        // gives text that parse rejects.
        return new JSONObject().put("package_name", packageName).put("notification_shown", notificationShown).toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isNotificationShown() {
        return notificationShown;
    }

    public void setNotificationShown(boolean notificationShown) {
        this.notificationShown = notificationShown;
    }
}
