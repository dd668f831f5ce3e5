/*
 * Enumerates bitmap pixel format preferences, and DEFAULT selects PREFER_RGB_565.
 */
package unnamed;

/**
 * Preferred bitmap pixel formats.
 */
public enum DecodeFormat {

    @Deprecated
    ALWAYS_ARGB_8888,

    PREFER_ARGB_8888,

    PREFER_RGB_565;

    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
