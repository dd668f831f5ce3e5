package unnamed;

/**
 * AppUtils2 under the name some callers use.
 */
public class AppUtils extends AppUtils2 {
}
