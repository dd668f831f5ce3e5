package unnamed;
public class AccessibilityHelper {
}
