/*
 * Mutable record whose string fields default to "". StatsUploader.upload101 reads it and sends
 * nothing while operateId stays empty.
 */
package unnamed;

public class Statistics101Bean {
    public String operateId = "";
    public String statisticsObject = "";
    public String entrance = "";
    public String tab = "";
    public String location = "";
    public String relativeObject = "";
    public String remark = "";

    public static Statistics101Bean create() {
        return new Statistics101Bean();
    }

    @Override
    public String toString() {
        // Labels carry an "m" prefix the fields lack, and this text is not the upload format,
        // which upload101 builds itself.
        return "Statistics101Bean{" +
                "mOperateId='" + operateId + '\'' +
                ", mStatisticsObject='" + statisticsObject + '\'' +
                ", mEntrance='" + entrance + '\'' +
                ", mTab='" + tab + '\'' +
                ", mLocation='" + location + '\'' +
                ", mRelativeObject='" + relativeObject + '\'' +
                ", mRemark='" + remark + '\'' +
                '}';
    }
}
