package unnamed;

public class TimeUtils {
    /**
     * 计算两个不同日期的天数
     *
     * @param day1
     *            第一个日期
     * @param day2
     *            第二个日期
     * @return 相差天数
     */
    public static long daysBetween(long day1, long day2) {
        // Integer division truncates to whole days, and abs makes argument order irrelevant; 36
        // hours gives 1.
        return Math.abs((day2 - day1) / (24 * 3600 * 1000));
    }
}
