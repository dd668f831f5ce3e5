package unnamed;

/**
 * Install facts handed to StatisticsConfigProvider: install time, ad channel, buy channel,
 * upgrade flag and entrance type.
 */
public class StatsParams {

    final long installTime;
    final String channel;
    final String buyChannel;
    final boolean newUser;
    final String type;

    /**
     * Values are copied here, so changing the Builder afterwards does not alter a built
     * StatsParams.
     */
    private StatsParams(Builder builder) {
        installTime = builder.installTime;
        channel = builder.channel;
        buyChannel = builder.buyChannel;
        newUser = builder.newUser;
        type = builder.type;
    }

    /**
     * Setters left uncalled leave 0, null or false. init passes buyChannel straight to build, so
     * an unset buy channel arrives there as null.
     */
    public static class Builder {
        private long installTime;
        private String channel;
        private String buyChannel;
        private boolean newUser;
        private String type;

        public Builder setInstallTime(long installTime) {
            this.installTime = installTime;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setBuyChannel(String buyChannel) {
            this.buyChannel = buyChannel;
            return this;
        }

        public Builder setNewUser(boolean newUser) {
            this.newUser = newUser;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Each call returns a new StatsParams from the Builder's current values.
         */
        public StatsParams build() {
            return new StatsParams(this);
        }
    }
}
