// Stand-in for the maker's statistics SDK: one upload option (an id and its value) stored with a record.
package com.gau.go.gostaticsdk.beans;

public class OptionBean {

    private final int mOptionId;
    private final Object mValue;

    public OptionBean(int optionId, Object value) {
        mOptionId = optionId;
        mValue = value;
    }

    @Override
    public String toString() {
        return mOptionId + "=" + mValue;
    }
}
