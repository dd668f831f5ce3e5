package unnamed;

/**
 * The texts and image addresses of a MoPub native ad, for showing it in a notification.
 */
public class MoPubAdInfo {
    private final String id;
    private final String title;
    private final String text;
    private final String callToAction;
    private final String iconUrl;
    private final String imageUrl;

    public MoPubAdInfo(String id, String title, String text, String callToAction, String iconUrl, String imageUrl) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Every field is final and set once here; any of them may be null if the caller passed null.
     */
    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        // No setters, so a notification built from this info cannot be changed afterwards.
        return imageUrl;
    }
}
