/*
 * Holds the fields of one force-install statistic record and serializes them in a fixed order.
 * createForceInstall fills in the constant operation, statId and flag values and takes userId from
 * BuyChannelManager. StatsUploader.uploadForceInstall sends the joined string.
 */
package unnamed;

public class ForceInstallBean {
    public String value;
    public String operation;
    public String flag;
    public String statId;
    public String extra1;
    public String extra2;
    public String extra3;
    public String userId;
    public String extra4;

    private ForceInstallBean() {
    }

    /**
     * The constructor is private, so every instance comes from here with no field left null unless
     * getBuyChannel returns null.
     */
    public static ForceInstallBean createForceInstall() {
        ForceInstallBean bean = new ForceInstallBean();
        bean.operation = "force_install";
        bean.statId = "209";
        bean.flag = "1";
        bean.value = "";
        bean.extra1 = "";
        bean.extra2 = "";
        bean.extra3 = "";
        bean.userId = BuyChannelManager.getInstance().getBuyChannel();
        bean.extra4 = "";
        return bean;
    }

    /**
     * The output starts with 584 and ends with a trailing separator after extra4. With "||" it
     * reads "584||||force_install||1||209||||||||<channel>||||".
     */
    public String join(String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append(584).append(separator);
        builder.append(value).append(separator);
        builder.append(operation).append(separator);
        builder.append(flag).append(separator);
        builder.append(statId).append(separator);
        builder.append(extra1).append(separator);
        builder.append(extra2).append(separator);
        builder.append(extra3).append(separator);
        builder.append(userId).append(separator);
        builder.append(extra4).append(separator);
        return builder.toString();
    }
}
