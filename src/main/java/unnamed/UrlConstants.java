/*
 * Holds the request URL template: a base taken from the app.abtest.url system property or a
 * default, followed by twelve format placeholders.
 */
package unnamed;

/**
 * Description 全局url变量
 */
public class UrlConstants {
    public static String urlTemplate =
            System.getProperty("app.abtest.url", "https://abtest.example/abtestcenter/ab") + "?gzip=0&sid=%s&cid=%d&cversion=%d"
                    + "&local=%s&utm_source=%s&entrance=%d&cdays=%d&isupgrade=%d"
                    + "&aid=%s&sdk_stat=%d&pkgname=%s&user_from=%s&sv=9";
}
