package com.evrotia.commerce.tokencoin.integralwall;

/**
 * The page the coin wall's award screen opens on.
 */
public enum AwardViewType {
    /**
     * STORE is the only value, so every award screen opens on the store page.
     */
    STORE
}
