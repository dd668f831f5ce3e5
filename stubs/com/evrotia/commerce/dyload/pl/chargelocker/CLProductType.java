// Stand-in for the maker's charge-locker plug-in product types: the products that can host the locker.
package com.evrotia.commerce.dyload.pl.chargelocker;

public enum CLProductType {
    GoNetworkSecurity(1);

    private final int mValue;

    CLProductType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static CLProductType fromValue(int value) {
        for (CLProductType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}
