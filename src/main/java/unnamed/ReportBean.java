/*
 * Mutable report record with every field starting as "", filled in and passed to
 * StatsUploader.sendReport.
 */
package unnamed;

public class ReportBean {
    public String content;
    public String operateType;
    public String reserved1;
    public String reserved2;

    private ReportBean() {
        content = "";
        operateType = "";
        reserved1 = "";
        reserved2 = "";
    }

    public static ReportBean create() {
        return new ReportBean();
    }
}
