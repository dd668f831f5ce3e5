// Stand-in for the maker's ad SDK set of ad types (ad source, online ad kind) a request accepts.
package com.evrotia.commerce.ad.params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdSet {

    public static class AdType {
        public final int adSourceType;
        public final int onlineAdvType;

        public AdType(int adSourceType, int onlineAdvType) {
            this.adSourceType = adSourceType;
            this.onlineAdvType = onlineAdvType;
        }
    }

    public static class Builder {
        private final List<AdType> mTypes = new ArrayList<>();

        public Builder add(AdType type) {
            mTypes.add(type);
            return this;
        }

        public AdSet build() {
            return new AdSet(mTypes);
        }
    }

    private final List<AdType> mTypes;

    private AdSet(List<AdType> types) {
        mTypes = Collections.unmodifiableList(new ArrayList<>(types));
    }

    public List<AdType> getAdTypes() {
        return mTypes;
    }
}
