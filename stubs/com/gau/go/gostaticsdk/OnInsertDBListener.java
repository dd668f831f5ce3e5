// Stand-in for the maker's statistics SDK: told when a record has been stored.
package com.gau.go.gostaticsdk;

public interface OnInsertDBListener {

    void onInsertToDBFinish();
}
