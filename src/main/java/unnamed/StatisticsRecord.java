/*
 * Holds one statistics row copied from a Builder; all fields except withTimestamp are final. The
 * Builder reads ProductInfo when it is constructed, for the timestamp flag and the statistics cid.
 * It collects the optional columns through chained setters. build() fixes the values into the
 * record that StatisticsTask formats.
 */
package unnamed;

import android.content.Context;

public class StatisticsRecord {

    public final Context context;
    public final String mapId;
    public final String operationCode;
    public final int operationResult;
    public final String entrance;
    public final String tabType;
    public final String position;
    public final String relatedObject;
    public final String adId;
    public final String remark;
    public final int featureId;
    public boolean withTimestamp = false;

    public StatisticsRecord(Builder builder) {
        this.context = builder.context;
        this.operationResult = builder.result;
        this.operationCode = builder.operationCode;
        this.featureId = builder.featureId;
        this.mapId = builder.mapId;
        // From here on the columns shift: entrance takes the product's statistics cid. Each
        // Builder value from entrance to adId then lands in the record field after its name,
        // ending with the Builder's adId going into remark. Changing this mapping moves data
        // between columns of every report.
        this.entrance = builder.statisticsKey;
        this.tabType = builder.entrance;
        this.position = builder.tabType;
        this.relatedObject = builder.position;
        this.adId = builder.relatedObject;
        this.remark = builder.adId;
        this.withTimestamp = builder.showTimestamp;
    }

    public static class Builder {

        private boolean showTimestamp;

        private final String operationCode;
        private int featureId;
        private String mapId;
        private String statisticsKey;
        private String entrance;
        private String tabType;
        private String position;
        private String relatedObject;
        private String adId;
        /**
         * No setter is shown for the result, so every record built here reports 1.
         */
        private int result = 1;
        private final Context context;

        public Builder(Context context, int featureId, String operationCode) {
            // Keeps the application context, so records waiting on the executor do not hold the
            // caller's component. A null context throws here.
            this.context = context.getApplicationContext();
            ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
            // Must run after this.context is set, because applyConfig passes the context to
            // checkKeyboardStatistic.
            applyConfig(productInfo);

            statisticsKey = productInfo.getStatisticCid();
            this.featureId = featureId;
            this.operationCode = operationCode;
        }

        public Builder setMapId(String mapId) {
            this.mapId = mapId;
            return this;
        }

        public Builder setEntrance(String entrance) {
            this.entrance = entrance;
            return this;
        }

        public Builder setTabType(String tabType) {
            this.tabType = tabType;
            return this;
        }

        public Builder setPosition(String position) {
            this.position = position;
            return this;
        }

        public Builder setRelatedObject(String relatedObject) {
            this.relatedObject = relatedObject;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }
    
        public Builder applyConfig(ProductInfo productInfo) {
            showTimestamp = productInfo.checkKeyboardStatistic(context);
            return this;
        }

        public StatisticsRecord build() {
            return new StatisticsRecord(this);
        }

    }
}
