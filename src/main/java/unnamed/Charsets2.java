/*
 * Holds one shared UTF-8 Charset constant for byte and string conversions.
 */
package unnamed;

import java.nio.charset.Charset;

public final class Charsets2 {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
